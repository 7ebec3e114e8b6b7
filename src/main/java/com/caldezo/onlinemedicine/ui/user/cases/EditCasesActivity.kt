/*
 * Drives a screen that either creates a new patient case or edits an existing one, depending on
 * whether the launching intent carries a case id. In edit mode the view model fetches the detail,
 * and each CaseDetailViewState it emits through detailState reaches onNewState, which stores the
 * response in caseDetail and fills every row. In add mode a patient-type dialog sets sickType
 * first, and closing it without a choice ends the screen. Row clicks open editors or pickers whose
 * results come back through onActivityResult, which updates the row label, caseDetail and
 * model.caseInfo. Submission is handed to CaseSubmitClickListener or CaseAddClickListener, and the
 * symptom image grid is backed by model.symptomImgList.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.gone
import com.caldezo.onlinemedicine.ext.singleClick
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.ext.visiable
import com.caldezo.onlinemedicine.model.network.bean.CasesDetailResp
import com.caldezo.onlinemedicine.ui.common.EditValueActivity
import com.caldezo.onlinemedicine.ui.picker.PickerActivity
import com.caldezo.onlinemedicine.ui.user.userModule
import com.caldezo.onlinemedicine.utils.AndroidBug5497Workaround
import com.caldezo.onlinemedicine.utils.AppConfig
import com.caldezo.onlinemedicine.utils.KeyBoardUtil
import com.caldezo.onlinemedicine.utils.TimeUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.logger.Logger
import java.util.Date
import kotlinx.android.synthetic.main.activity_cases_edit.*
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.instance

/**
 * 病例编辑页面
 */
class EditCasesActivity : BaseActivity(),
    ImageWatcherHelper.Provider {
    override val layoutId: Int = R.layout.activity_cases_edit
    /**
     * The screen's injector extends the parent container and adds userModule; the CaseViewModel
     * below is resolved from it lazily on first access.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        extend(parentKodein)
        import(userModule)
    }
    internal val model by instance<CaseViewModel>()
    /**
     * Holds the last detail response received in onNewState; it stays null until the first state
     * that carries data, so every write to it goes through a safe call.
     */
    internal var caseDetail: CasesDetailResp? = null
    private var id = -1
    /**
     * Screen category: "eye" shows the hospital selection card and switches the summary text, and
     * any other value is treated as the general category. In add mode it is replaced by the
     * intent's "type" extra, and in edit mode by a non-empty type_id from the response.
     */
    internal var type: String? = "other"
    private var editMode = false
    private val imgAdapter = MultiTypeAdapter()
   internal lateinit var iwHelper: ImageWatcherHelper
   /**
    * 0 means no patient type chosen yet; the add-mode dialog and the detail response's
    * identity_type set it to 1, 2 or 3.
    */
   internal var sickType = 0//病例类型 1 本人 2 非本人 3 婴幼儿

    /**
     * Sets up both modes, then wires every row and registers the state observer last, so the
     * detail requested in edit mode is rendered by onNewState once it arrives.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        AndroidBug5497Workaround.assistActivity(this)
        val caseId = intent.getIntExtra("id", -1)
        // Gives the full-screen image viewer a loader that forwards Glide's start, ready and
        // failed callbacks to the viewer's own callback.
        iwHelper = ImageWatcherHelper.with(this) { context, uri, loadCallback ->
            Glide.with(context).load(uri).into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    loadCallback.onResourceReady(resource)
                }

                override fun onLoadStarted(placeholder: Drawable?) {
                    loadCallback.onLoadStarted(placeholder)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    loadCallback.onLoadFailed(errorDrawable)
                }
            })
        }
        // A missing "id" extra yields -1, so only a real id of 0 or more switches to edit mode and
        // triggers the detail request.
        if (caseId > -1) {
            //编辑模式
            editMode = true
            toolBar.setTitle("病历详情")
            summit.setCenterString("修改")
            model.fetchCaseDetail(caseId)
            summit.setOnClickListener(CaseSubmitClickListener(summit, 800, this, caseId))
        } else {
            //新增模式
            type = intent.getStringExtra("type")
            // In add mode only the "eye" category shows the hospital selection card and offers the
            // third, infant, patient type.
            if (type == "eye") {
                selectHospitalCard.visiable()
            }
            // If this dialog closes while sickType is still 0, for example when it is cancelled
            // without picking an item, the activity finishes, because a case cannot be added
            // without a patient type.
            AlertDialog.Builder(this)
                .setOnDismissListener {
                    if (sickType == 0) {
                        finish()
                    }
                }
                .setItems(
                    if (type == "eye") {
                        arrayOf("本人", "非本人", "婴幼儿")
                    } else {
                        arrayOf("本人", "非本人")
                    }
                ) { dialog, which ->
                    // The 'which' argument contains the index position
                    // of the selected item
                    when (which) {
                        // Index 0 (the patient themself) prefills name, mobile, birth date and ID
                        // number from AppConfig, then derives birth date and sex from the ID
                        // number.
                        0 -> {
                            sickType = 1
                            dialog.cancel()
                            //点击本人
                            setSexText(AppConfig.gender)
                            // caseDetail is only assigned when a detail response arrives in
                            // onNewState, so in add mode these writes do nothing. model.caseInfo
                            // is what add() submits.
                            caseDetail?.name = AppConfig.name
                            caseDetail?.mobile = AppConfig.mobile
                            caseDetail?.birthdate = AppConfig.birthDay
                            caseDetail?.idCard = AppConfig.idCard
                            model.caseInfo.name = AppConfig.name
                            model.caseInfo.mobile = AppConfig.mobile
                            model.caseInfo.birthDate = AppConfig.birthDay
                            model.caseInfo.idCard = AppConfig.idCard
                            name.setRightString(AppConfig.name)
                            mobile.setRightString(AppConfig.mobile)
                            // Only the tail after the first 10 characters is shown behind "***";
                            // an 18-character ID therefore shows its last 8 characters.
                            idCard.setRightString("***${AppConfig.idCard?.drop(10)}")
                            fillDataWithIdCard()
                        }
                        1 -> {
                            dialog.cancel()
                            sickType = 2
                        }
                        // The infant type hides the required marker on the ID row, sets a default
                        // description, changes the upload label, resets the birth date row and
                        // reveals the extra infant fields.
                        2 -> {
                            //证件号码非必填
                            dialog.cancel()
                            idCardRedStar.gone()
                            sickType = 3
                            describe.setText("婴幼儿眼病筛查")
                            first_cases.setLeftString("上传知情同意书或者住院病历、医嘱等")
                            birthDate.setRightString("未选择")
                            birthDate.setRightIcon(R.mipmap.arrow_right)
                            moreInfoLayout.visiable()
                        }
                    }
                    // Builds a summary of the form "当前选择：<category>-><patient type>"; choosing
                    // index 1 on an "eye" screen gives "当前选择：眼底筛查->非本人".
                    val typeText = if (type == "eye") "眼底筛查" else "其他问诊"
                    val diseaseGroup = when (sickType) {
                        1 -> "本人"
                        2 -> "非本人"
                        else -> "婴幼儿"
                    }
                    casesSummary.text = String.format("当前选择：%s->%s", typeText, diseaseGroup)
                    // Removing the last two characters drops the trailing "->" when there is no
                    // patient-type text, leaving only the category.
                    if (diseaseGroup.isEmpty()) {
                        casesSummary.text = casesSummary.text.dropLast(2)
                    }
                }
                .setTitle("请选择患者类型")
                .create()
                .apply {
                    show()
                }
            toolBar.setTitle("添加患者")
            summit.setOnClickListener(CaseAddClickListener(summit, 800, this))
            currectGa.gone()
            // In add mode the first visit date starts as today in "yyyy-MM-dd" form until the date
            // picker replaces it.
            val today = TimeUtil.stampToDate("yyyy-MM-dd", Date(System.currentTimeMillis()))
            checkDate.setRightString(today)
            model.caseInfo.first_visit_date = today
        }
        //监听所有
        //病历标题
        caseTitle.setOnClickListener(CaseTitleClickListener(caseTitle, 800, this))
        //姓名
        name.setOnClickListener(NameClickListener(name, 800, this))
        //性别
        sex.singleClick {
            // Positive and negative buttons map to sex codes 1 and 2, which setSexText writes to
            // both the label and the case data.
            AlertDialog.Builder(this).run {
                setTitle("请选择性别")
                setPositiveButton("男") { _, _ ->
                    setSexText(1)
                }
                setNegativeButton("女") { _, _ ->
                    setSexText(2)
                }
                create()
                show()
            }
        }
        //身份证号码
        idCard.setOnClickListener(IdCardClickListener(idCard, 800, this))
        //首诊医院
        firstHospitalName.setOnClickListener(FirstHospitalNameClickListener(firstHospitalName, 800, this))
        //科室
        department.setOnClickListener(DepartmentClickListener(department, 800, this))
        //电话
        mobile.setOnClickListener(MobileClickListener(mobile, 800, this))
        //出生日期
        birthDate.setOnClickListener(BirthDatePickerClickListener(birthDate, 800, this))
        //首诊时间
        checkDate.setOnClickListener(FirstVisitDatePickerClickListener(checkDate, 800, this))
        //诊断类型
        diseaseType.setOnClickListener(DiseaseCodeClickListener(diseaseType, 800, this))
        // The adapter is given model.symptomImgList itself, so when the view model changes that
        // list a refresh state only needs notifyDataSetChanged.
        imgAdapter.register(ImgViewHolder(this, model))
        imgAdapter.items = model.symptomImgList
        // The symptom images are laid out five per row.
        picList.layoutManager = GridLayoutManager(this, 5)
        picList.adapter = imgAdapter
        tvMore.setOnClickListener(MoreInfoToggleClickListener(tvMore, 800, this))
        ga.setOnClickListener(GestationalAgeClickListener(ga, 800, this))
        currectGa.singleClick { }
        birthWeight.setOnClickListener(BirthWeightClickListener(birthWeight, 800, this))
        selectHospitalName.setOnClickListener(SelectHospitalClickListener(selectHospitalName, 800, this))
        hospitalNum.setOnClickListener(HospitalNumClickListener(hospitalNum, 800, this))
        //母亲姓名
        matherName.setOnClickListener(MatherNameClickListener(matherName, 800, this))
        //第几胎
        litter.setOnClickListener(LitterClickListener(litter, 800, this))
        //有过孕期
        pregnancy.setOnClickListener(PregnancyClickListener(pregnancy, 800, this))
        // Oxygen uses 2 for "有" and 1 for "无"; onNewState decodes the same codes when it shows a
        // loaded case.
        oxygen.singleClick {
            AlertDialog.Builder(this).run {
                setItems(arrayOf("有", "无")) { _, option ->
                    when (option) {
                        0 -> {
                            oxygen.setRightString("有")
                            model.caseInfo.oxygen = 2
                        }
                        1 -> {
                            oxygen.setRightString("无")
                            model.caseInfo.oxygen = 1
                        }
                    }
                }
                    .create().show()
            }
        }
        // Premature and the next row both use 1 for yes and 2 for no, the reverse order of the
        // oxygen codes.
        premature.singleClick {
            AlertDialog.Builder(this).run {
                setItems(arrayOf("是", "否")) { _, option ->
                    when (option) {
                        0 -> {
                            premature.setRightString("是")
                            model.caseInfo.premature = 1
                        }
                        1 -> {
                            premature.setRightString("否")
                            model.caseInfo.premature = 2
                        }
                    }
                }
                    .create().show()
            }
        }
        poor.singleClick {
            AlertDialog.Builder(this).run {
                setItems(arrayOf("是", "否")) { _, option ->
                    when (option) {
                        0 -> {
                            poor.setRightString("是")
                            model.caseInfo.poor = 1
                        }
                        1 -> {
                            poor.setRightString("否")
                            model.caseInfo.poor = 2
                        }
                    }
                }
                    .create().show()
            }
        }
        doctorName.setOnClickListener(DoctorNameClickListener(doctorName, 800, this))
        nativePlace.setOnClickListener(NativePlaceClickListener(nativePlace, 800, this))
        model.detailState.observe(this, Observer { onNewState(it) })
    }

    /**
     * Despite its name this dialog edits the gestational age: it writes the chosen weeks and days
     * into the ga row and caseInfo.ga, not the birth date.
     */
    internal fun showBirthDatePicker(week: Int = 0, day: Int = 0) {
        val dialog = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.birthday_num_picker, null)
        dialog.setView(dialogLayout)
        val weekNum = dialogLayout.findViewById<NumberPicker>(R.id.birthDate_week)
        val dayNum = dialogLayout.findViewById<NumberPicker>(R.id.birthDate_day)
        // The week picker covers 25 to 42 and the day picker 0 to 6. Confirming 36 and 3 stores
        // "36+3" in both the label and caseInfo.ga.
        weekNum.maxValue = 42
        weekNum.minValue = 25
        weekNum.value = week
        dayNum.maxValue = 6
        dayNum.minValue = 0
        dayNum.value = day
        dialog.setPositiveButton("确定") { _, _ ->
            val gaText = "${weekNum.value}+${dayNum.value}"
            ga.setRightString(gaText)
            model.caseInfo.ga = gaText
        }
        dialog.setNegativeButton("取消") { _, _ -> }
        dialog.create()
        dialog.show()
    }

    /**
     * Maps a sex code to its label; 0 is "未知", 1 "男", 2 "女", and any other code shows "未选择".
     */
    internal fun setSexText(sexCode: Int = 0) {
        when (sexCode) {
            0 -> sex.setRightString("未知")
            1 -> sex.setRightString("男")
            2 -> sex.setRightString("女")
            else -> sex.setRightString("未选择")
        }
        // Only codes 0 to 2 are written to caseDetail and caseInfo, so an out-of-range code
        // changes the label but leaves the stored sex as it was.
        if (sexCode in 0..2) {
            caseDetail?.gender = sexCode
            model.caseInfo.sex = sexCode
        }
    }

    /**
     * Derives birth date and sex from the ID number in caseInfo and writes them to caseDetail,
     * caseInfo and the labels; lengths other than 18 or 15, including null, leave everything
     * unchanged.
     */
    private fun fillDataWithIdCard() {
        // Infant cases skip the derivation because their ID number is optional and their birth
        // date is entered separately.
        if (sickType == 3) return//婴幼儿不处理
        val idCard = model.caseInfo.idCard
        Logger.d(idCard)
        var bir = ""
        var sexNum = ""
        // For 18 characters the birth date comes from positions 6 to 13 and the sex digits from 14
        // to 16; an ID whose positions 6 to 13 read 20010215 gives "2001-02-15".
        if (idCard?.length == 18) {
            bir = idCard.substring(6, 10) + "-" + idCard.substring(
                10,
                12
            ) + "-" + idCard.substring(12, 14)
            sexNum = idCard.substring(14, 17)
        }
        // For 15 characters the birth year has only two digits, so "19" is prefixed: positions 6
        // to 11 reading 850312 give "1985-03-12", and the sex digits are positions 12 to 14.
        if (idCard?.length == 15) {
            bir = "19" + idCard.substring(6, 8) + "-" + idCard.substring(
                8,
                10
            ) + "-" + idCard.substring(10, 12)
            sexNum = idCard.substring(12, 15)
        }
        if (idCard?.length == 18 || idCard?.length == 15) {
            caseDetail?.birthdate = bir
            model.caseInfo.birthDate = bir
            birthDate.setRightString(bir)
            // An odd sex number gives code 1 and an even one gives 2; "041" parses to 41, which is
            // odd, so code 1. A non-numeric sex segment makes toInt throw NumberFormatException.
            val dateSex = if (sexNum.toInt() % 2 == 0) 2 else 1
            caseDetail?.gender = dateSex
            model.caseInfo.sex = dateSex
            setSexText(dateSex)
        }
    }

    /**
     * The parameter named model is the view state and shadows the view model field within this
     * method.
     */
    private fun onNewState(model: CaseDetailViewState) {
        // A refresh state only redraws the image grid and skips the rest of the state.
        if (model.refresh) {
            //仅仅需要刷新列表的情况
            imgAdapter.notifyDataSetChanged()
            return
        }
        // isAdd true means an add finished, so the message is shown and the screen closes; false
        // shows the message and stays; null shows nothing.
        model.isAdd?.let {
            if (it) {
                toast(model.toast)
                finish()
            } else {
                toast(model.toast)
            }
        }
        if (model.data != null) {
            caseDetail = model.data
            // Non-empty type_id and identity_type from the response override the screen's category
            // and patient type; identity_type must be numeric, or toInt throws.
            caseDetail?.type_id?.takeUnless { it.isNullOrEmpty() }?.let {
                type = it
            }
            caseDetail?.identity_type?.takeUnless { it.isNullOrEmpty() }?.let {
                sickType = it.toInt()
            }
            // The infant fields are shown only for identity_type "3", whereas the required marker
            // below depends on the parsed sickType.
            if (caseDetail?.identity_type == "3") {
                //婴幼儿
                moreInfoLayout.visiable()
            }
            if (type == "eye") {
                selectHospitalCard.visiable()
            }
            val typeText = if (type == "eye") "眼底筛查" else "其他问诊"
            if (type == "eye") first_cases.setLeftString("上传知情同意书或者住院病历、医嘱等")
            val diseaseGroup = when (sickType) {
                1 -> "本人"
                2 -> "非本人"
                3 -> "婴幼儿"
                else -> ""
            }
            if (sickType == 3) {
                idCardRedStar.gone()
            }
            val summary = String.format("当前选择：%s->%s", typeText, diseaseGroup)
            // An unknown patient type leaves diseaseGroup empty, so the trailing "->" is removed;
            // for an "eye" case that gives "当前选择：眼底筛查".
            casesSummary.text = if (diseaseGroup.isEmpty()) summary.dropLast(2) else summary
            name.setRightString(caseDetail?.name)
            // The ID number is masked in the same way as in add mode; a null ID passes null to the
            // row.
            idCard.setRightString(caseDetail?.idCard?.let { "***" + it.drop(10) })
            firstHospitalName.setRightString(caseDetail?.hospitalName)
            // The response must carry a gender, since the non-null assertion throws otherwise.
            setSexText(caseDetail?.gender!!)
            department.setRightString(caseDetail?.departmentName)
            mobile.setRightString(caseDetail?.mobile)
            checkDate.setRightString(caseDetail?.firstVisitDate)
            birthDate.setRightString(caseDetail?.birthdate)
            // Titles longer than 10 characters are cut to their first 10 and followed by ".."; a
            // null or empty title shows "未选择".
            diseaseType.setRightString(
                caseDetail?.diseaseTitle?.run {
                    if (length > 10) {
                        substring(0, 10) + ".."
                    } else this
                }.takeUnless { caseDetail?.diseaseTitle.isNullOrEmpty() } ?: "未选择"
            )
            age.setRightString(caseDetail?.age)
            allergy.setText(caseDetail?.allergy)
            describe.setText(caseDetail?.describe)
            imgAdapter.notifyDataSetChanged()
            ga.setRightString(caseDetail?.ga)
            currectGa.setRightString(caseDetail?.correctGa)//矫正胎龄
            birthWeight.setRightString(caseDetail?.birthWeight)//出生体重
            // The hospital name is shortened the same way; when it is null the fallback passes
            // that null name on to the row.
            selectHospitalName.run {
                caseDetail?.hospitalName?.run {
                    if (length > 10) {
                        substring(0, 10) + ".."
                    } else this
                }?.let {
                    setRightString(it)
                } ?: setRightString(caseDetail?.hospitalName)
            }
            hospitalNum.setRightString(caseDetail?.hospitalNum)
            matherName.setRightString(caseDetail?.matherName)
            litter.setRightString(caseDetail?.litterIndexText)
            pregnancy.setRightString(caseDetail?.pregnancyText)
            // Oxygen decodes 1 as "无" and 2 as "有", matching the codes written by the oxygen
            // dialog; any other value shows "未选择".
            oxygen.setRightString(caseDetail?.run {
                when (oxygen) {
                    1 -> "无"
                    2 -> "有"
                    else -> "未选择"
                }
            } ?: "未选择")
            premature.setRightString(caseDetail?.run {
                when (caseDetail?.premature) {
                    1 -> "是"
                    2 -> "否"
                    else -> "未选择"
                }
            } ?: "未选择")
            poor.setRightString(caseDetail?.run {
                when (caseDetail?.poor) {
                    1 -> "是"
                    2 -> "否"
                    else -> "未选择"
                }
            } ?: "未选择")
            firstVisitDate.setRightString(caseDetail?.firstVisitDate)//首次就诊日期
            doctorName.setRightString(caseDetail?.doctor)//接诊医生
            nativePlace.setRightString(caseDetail?.nativePlace)//籍贯
            // is_report_exist must be non-null; when a report already exists the submit button is
            // hidden, so the case can no longer be changed from this screen.
            if (caseDetail?.is_report_exist!!) {
                summit.gone()
            }
        }
    }

    /**
     * Each result updates up to three places, the row label, caseDetail and model.caseInfo, so
     * that the display and the submitted data agree.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so closing a picker or editor changes nothing.
        if (resultCode != RESULT_OK) return
        // 188 is the picture selector, 999 the hospital list, 888 the diagnosis list and 1478 the
        // department list. The small codes match the field codes passed to EditValueActivity.start.
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                //选择图片
                val photos: MutableList<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                model.upload(photos)
            }
            // The hospital picker returns a bundle under "info"; a missing bundle leaves every
            // value untouched.
            999 -> {
                //选择医院
                val info = data?.getBundleExtra("info")
                info?.apply {
                    val name = getString("hospital_name")
                    val province = getString("province_id")
                    val city = getString("city_id")
                    val area = getString("area_id")
                    val hospitalId = getString("hospital_id")
                    // The name goes into caseInfo, while caseDetail receives only the region and
                    // hospital ids here.
                    model.caseInfo.hospital_name = getString("hospital_name")
                    model.caseInfo.province_id = province
                    model.caseInfo.city_id = city
                    model.caseInfo.area_id = area
                    model.caseInfo.hospital_id = hospitalId
                    caseDetail?.province_id = province
                    caseDetail?.city_id = city
                    caseDetail?.area_id = area
                    caseDetail?.hospital_id = hospitalId
                    // The label uses the same rule of 10 characters plus "..".
                    selectHospitalName.setRightString(name?.run {
                        if (this.length > 10) {
                            substring(0, 10) + ".."
                        } else this
                    })
                }
            }
            888 -> {//选择诊断类型
                val info = data?.getBundleExtra("info")
                info?.apply {
                    val title = getString("title")
                    val code = getString("code")
                    Logger.d("$title $code")
                    model.caseInfo.disease_title = title
                    model.caseInfo.disease_code = code
                    caseDetail?.diseaseTitle = title
                    caseDetail?.diseaseCode = code
                    diseaseType.setRightString(
                        title?.run {
                            if (length > 10) {
                                substring(0, 10) + ".."
                            } else this
                        }
                    )
                }
            }
            // The local id shadows the activity's id field. A returned id of -1 clears the
            // department to null with "未选择"; when data is null both id and name become null
            // instead.
            PickerActivity.DEPARTMENT_PICKER_CODE -> {
                //选择科室
                var name = data?.getStringExtra("name")
                var id = data?.getIntExtra("id", -1)
                if (id == -1) {
                    id = null
                    name = "未选择"
                }
                model.caseInfo.departmentId = id
                caseDetail?.departmentName = name
                department.setRightString(name)
            }
            //编辑姓名 年龄 相关
            EditValueActivity.CHANGE_TITLE -> {
                val title = data?.getStringExtra("value")
                caseTitle.setRightString(title)
                model.caseInfo.title = title
            }
            EditValueActivity.CHANGE_NAME -> {
                val name = data?.getStringExtra("value")
                this.name.setRightString(name)
                caseDetail?.name = name
                model.caseInfo.name = name
            }
            EditValueActivity.CHANGE_PHONE -> {
                val mobile = data?.getStringExtra("value")
                this.mobile.setRightString(mobile)
                caseDetail?.mobile = mobile
                model.caseInfo.mobile = mobile
            }
            // The age must be numeric text, since it is stored in caseInfo as an Int and null or
            // non-numeric input throws.
            EditValueActivity.CHANGE_AGE -> {
                val edited_data = data?.getStringExtra("value")
                age.setRightString(edited_data)
                caseDetail?.age = edited_data
                model.caseInfo.age = edited_data!!.toInt()
            }
            // The new ID number is masked for display, stored, and then used to derive birth date
            // and sex again.
            EditValueActivity.CHANGE_ID_CARD -> {
                val id_card = data?.getStringExtra("value")
                this.idCard.setRightString("***${id_card?.drop(10)}")
                caseDetail?.idCard = id_card
                model.caseInfo.idCard = id_card!!
                fillDataWithIdCard()
            }
            // The edited gestational age is stored as returned text, in the same field the week
            // and day picker writes to.
            EditValueActivity.CHANGE_GA -> {
                val edited_data = data?.getStringExtra("value")
                ga.setRightString(edited_data)
                caseDetail?.ga = edited_data
                model.caseInfo.ga = edited_data
            }
            // The corrected gestational age goes only to the label and caseInfo; caseDetail is
            // left unchanged.
            EditValueActivity.CHANGE_CURRECT_GA -> {
                val edited_data = data?.getStringExtra("value")
                this.currectGa.setRightString(edited_data)
                model.caseInfo.correct_ga = edited_data
            }
            EditValueActivity.CHANGE_BIRTH_WEIGHT -> {
                val edited_data = data?.getStringExtra("value")
                birthWeight.setRightString(edited_data)
                caseDetail?.birthWeight = edited_data
                model.caseInfo.birth_weight = edited_data
            }
            EditValueActivity.CHANGE_HOSPITAL_NUM -> {
                val edited_data = data?.getStringExtra("value")
                this.hospitalNum.setRightString(edited_data)
                caseDetail?.hospitalNum = edited_data
                model.caseInfo.hospital_num = edited_data
            }
            EditValueActivity.CHANGE_MATHER_NAME -> {
                val edited_data = data?.getStringExtra("value")
                this.matherName.setRightString(edited_data)
                caseDetail?.matherName = edited_data
                model.caseInfo.mather_name = edited_data
            }
            EditValueActivity.CHANGE_DOCTOR_NAME -> {
                val edited_data = data?.getStringExtra("value")
                this.doctorName.setRightString(edited_data)
                caseDetail?.doctor = edited_data
                model.caseInfo.doctor = edited_data
            }
            EditValueActivity.CHANGE_NATIVE_PLACE -> {
                val edited_data = data?.getStringExtra("value")
                this.nativePlace.setRightString(edited_data)
                caseDetail?.nativePlace = edited_data
                model.caseInfo.native_place = edited_data
            }
            EditValueActivity.CHANGE_FIRST_HOSPITAL_NAME -> {
                val edited_data = data?.getStringExtra("value")
                firstHospitalName.setRightString(edited_data)
                caseDetail?.hospitalName = edited_data
                model.caseInfo.hospital_name = edited_data
            }
        }
    }

    /**
     * The image viewer handles back first, so an open picture closes before the screen does.
     */
    override fun onBackPressed() {
        if (!iwHelper.handleBackPressed() ) {
            super.onBackPressed()
        }
    }

    /**
     * 点击图片时收起软键盘
     * @param item 当前项
     */
    fun onImageItemClick(item: String) {
        KeyBoardUtil.hideInputMethod(this)
    }

    /**
     * Hands the helper created in initViews to ImageWatcherHelper.Provider callers; it must not be
     * requested before initViews has run.
     */
    override fun iwHelper(): ImageWatcherHelper= iwHelper

    /**
     * Binds each symptom image path in the grid. The "addIcon" entry is a placeholder cell that
     * opens the gallery instead of showing a picture.
     */
    class ImgViewHolder(
        val activity: EditCasesActivity,
        val model: CaseViewModel
    ) : ItemViewBinder<String, ImgHolder>() {
        /**
         * Each cell inflates item_cases_symptom_img and exposes its ImageView through ImgHolder.
         */
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ImgHolder {
            val root = inflater.inflate(R.layout.item_cases_symptom_img, parent, false)
            return ImgHolder(root)
        }

        /**
         * Rebinding sets fresh click and long-click listeners, because recycled holders would
         * otherwise keep the previous item.
         */
        override fun onBindViewHolder(holder: ImgHolder, item: String) {
            holder.itemView.apply {
                // "addIcon" loads the add drawable, paths starting with "http" are loaded
                // unchanged, and any other path is appended to a fixed base address.
                Glide
                    .with(context)
                    .load(
                        if (item == "addIcon") {
                            R.drawable.addimg_1x
                        } else if (item.startsWith("http")) {
                            item
                        } else {
                            "http://www.clinic-images.example/" + item
                        }
                    )
                    .into(holder.img)
            }
            holder.img.setOnClickListener(ImgItemClickListener(holder.img, 800, this, item, holder))
            holder.img.setOnLongClickListener(ImgLongClickListener(this, item))
        }
    }

    class ImgHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.img)
    }
}
