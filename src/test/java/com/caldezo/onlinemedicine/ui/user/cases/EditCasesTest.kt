/*
 * Drives EditCasesActivity in add and edit modes against the test server. It covers the
 * patient-type dialog, text fields edited in EditValueActivity, pickers, H5 pages, date and ga
 * dialogs, symptom image uploads and submission. Screens opened for a result are run by hand: the
 * test reads the started-for-result intent, launches the target with it, acts on it and hands back
 * its result code and intent with receiveResult. Each submission is checked by its toast and by
 * the last case in the server data. Some tests then open MyCasesActivity or reopen the editor to
 * see the saved case.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ui.common.BrowserActivity
import com.caldezo.onlinemedicine.ui.common.EditValueActivity
import com.caldezo.onlinemedicine.ui.picker.PickerActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_cases_edit.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.Period
import java.util.Date

class EditCasesTest : AppTest() {

    /**
     * Casts to the AndroidX AlertDialog, so it throws when the latest dialog is another kind, such
     * as the date picker.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Reads the list adapter's labels in item order.
     */
    private fun AlertDialog.items() = (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() }
    /**
     * Clicks item i with no view, as a tap on that row would.
     */
    private fun AlertDialog.pick(i: Int) = listView.performItemClick(null, i, i.toLong())
    private fun SuperTextView.right() = rightString

    /** Presses a dialog button; dialogs hand button presses to the main looper. */
    private fun Dialog.press(which: Int) {
        (this as? AlertDialog)?.getButton(which)?.performClick() ?: (this as android.app.AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the editor in add mode for [type] and answers the patient-type dialog with item [patient]. */
    private fun add(type: String, patient: Int): EditCasesActivity {
        // A negative patient leaves the dialog open so the test can inspect or cancel it.
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), EditCasesActivity::class.java).putExtra("type", type)
        return launch(EditCasesActivity::class.java, intent).also { if (patient >= 0) dialog().pick(patient) }
    }

    /**
     * The returned request is removed from the shadow's queue, so each result is read only once.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivityForResult

    /** Hands [by]'s result back to this screen, as the system does when [by] finishes. */
    private fun Activity.answer(request: Intent, by: Activity) =
        shadowOf(this).receiveResult(request, shadowOf(by).resultCode, shadowOf(by).resultIntent)

    /** Types [value] into a fresh editor for [request] and confirms; the editor is returned (finishing if accepted). */
    private fun confirm(request: Intent, value: String) = launch(EditValueActivity::class.java, request).apply {
        // Filled and confirmed on a fresh editor each time, so refused values in a loop do not
        // carry over.
        findViewById<android.widget.EditText>(R.id.editText).setText(value)
        findViewById<View>(R.id.confirm).performClick()
    }

    /** Taps [row], checks the editor's code, types [value] and hands the result back. */
    private fun EditCasesActivity.type(row: View, code: Int, value: String) {
        row.performClick()
        val req = started()
        // Both the request code and the code extra must equal code. The name, ID and ga checks
        // below show the extra choosing which input rule the editor applies.
        assertEquals(code, req.requestCode)
        assertEquals(code, req.intent.getIntExtra("code", -1))
        val editor = confirm(req.intent, value)
        // The toast is the assertion message, so a refused value reports why.
        assertTrue(toast(), editor.isFinishing)
        answer(req.intent, editor)
    }

    /** Picks [y]-[m]-[d] in the date picker the tap on [row] opened. */
    private fun EditCasesActivity.date(row: View, y: Int, m: Int, d: Int) {
        row.performClick()
        // Runs pending framework fragment transactions first, so a dialog shown through them
        // exists before getLatestDialog is read.
        fragmentManager.executePendingTransactions()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // updateDate takes a zero-based month, so March (3) is passed as 2.
            updateDate(y, m - 1, d)
            press(DialogInterface.BUTTON_POSITIVE)
        }
    }

    /** Opens the H5 page behind [row], lets [page] call the page's JS bridge, and hands the result back. */
    private fun EditCasesActivity.h5(row: View, code: Int, page: (BrowserActivity.AndroidJs) -> Unit): Intent {
        row.performClick()
        val req = started()
        assertEquals(code, req.requestCode)
        val browser = launch(BrowserActivity::class.java, req.intent)
        // The page's bridge is registered as appClient on the WebView. Calling its methods here
        // plays the page's part.
        page(shadowOf(browser.findViewById<WebView>(R.id.webView)).getJavascriptInterface("appClient") as BrowserActivity.AndroidJs)
        // The bridge call is expected to finish the browser. Its result is handed back only after
        // that.
        waitFor("the page to close") { browser.isFinishing }
        answer(req.intent, browser)
        return req.intent
    }

    private fun submit(a: EditCasesActivity, message: String) {
        a.summit.lastClickTime = 0L // a second submit comes after the 800 ms tap guard
        a.summit.performClick()
        waitFor(message) { toast() == message }
    }

    /**
     * The most recently appended case, which is the one the last submit created.
     */
    private fun lastCase(): JsonObject = server.data().getAsJsonArray("cases").last().asJsonObject
    private fun JsonObject.str(k: String) = get(k).asString

    @Test
    fun addAsSelfFillsFromProfileDerivesFromIdAndShowsInMyCases() {
        // Profile values set before launch are what the self option fills in.
        AppConfig.name = "张三"; AppConfig.gender = 1; AppConfig.birthDay = "1990-03-07"
        AppConfig.idCard = "110101199003071248"
        // -1 leaves the dialog open, so its items can be checked before choosing.
        val a = add("other", -1)
        assertEquals(listOf("本人", "非本人"), dialog().items())
        dialog().pick(0)
        assertTrue(texts(a).contains("添加患者"))
        assertEquals("张三", a.name.right())
        assertEquals(MOBILE, a.mobile.right())
        // The ID is shown masked as three asterisks and its last eight digits, while the full
        // number is stored.
        assertEquals("***03071248", a.idCard.right())
        assertEquals("1990-03-07", a.birthDate.right())
        assertEquals("女", a.sex.right()) // sequence 124 is even, which outweighs the profile's gender
        assertEquals("当前选择：其他问诊->本人", a.casesSummary.text.toString())
        // The check date starts as today in yyyy-MM-dd form and is stored as first_visit_date.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        assertEquals(today, a.checkDate.right())
        a.describe.setText("左眼干涩一周")
        submit(a, "添加成功")
        assertTrue(a.isFinishing)
        val c = lastCase()
        // identity_type 1 goes with the self choice, and type_id is the type extra the editor was
        // opened with.
        assertEquals(listOf("张三", "110101199003071248", "1990-03-07", "1", "other", today, "左眼干涩一周"),
            listOf("name", "id_card", "birthdate", "identity_type", "type_id", "first_visit_date", "describe").map { c.str(it) })
        // Gender 2 is stored alongside the 女 shown. In the next test, 男 goes with 1.
        assertEquals(2, c.get("gender").asInt)
        val list = launch(MyCasesActivity::class.java)
        waitFor("the new case in My cases") { texts(list).any { it.contains("左眼干涩一周") } }
    }

    @Test
    fun patientTypeDialogOffersInfantOnlyForEyeAndClosingItClosesTheScreen() {
        val closed = add("eye", -1)
        // Only the eye type offers a third, infant option.
        assertEquals(listOf("本人", "非本人", "婴幼儿"), dialog().items())
        // Cancelling needs a looper idle before the finish can be seen.
        dialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(closed.isFinishing)

        val infant = add("eye", 2)
        assertFalse(infant.isFinishing)
        // The infant choice shows the extra fields and the hospital card, drops the ID's required
        // star and fills a default description.
        assertEquals(View.VISIBLE, infant.moreInfoLayout.visibility)
        assertEquals(View.VISIBLE, infant.selectHospitalCard.visibility)
        assertEquals(View.GONE, infant.idCardRedStar.visibility)
        assertEquals("婴幼儿眼病筛查", infant.describe.text.toString())
        assertEquals("当前选择：眼底筛查->婴幼儿", infant.casesSummary.text.toString())
    }

    @Test
    fun textFieldsOpenEditorByCodeAndItsChecksRefuseBadInput() {
        // Item 1 is the non-self patient.
        val a = add("other", 1)
        a.name.performClick()
        val nameReq = a.started().intent
        // Empty text, a digit in the name and a 21-character name are refused, each with its own
        // toast.
        for ((value, refusal) in listOf("" to "未填写内容", "张3" to "名字只能包含中文以及英文字母",
                "阿".repeat(21) to "名字只能包含中文以及英文字母")) {
            // A refused editor stays open, so the same request can be reused for the next try.
            assertFalse(confirm(nameReq, value).isFinishing)
            assertEquals(refusal, toast())
        }
        a.answer(nameReq, confirm(nameReq, "李四"))
        assertEquals("李四", a.name.right())

        a.idCard.performClick()
        val idReq = a.started().intent
        for (bad in listOf("11010119900307124", "110101199013071248")) {
            assertFalse(confirm(idReq, bad).isFinishing)
            assertEquals("请输入正确身份证号码", toast())
        }
        // The accepted ID fills in birth date and sex, replacing any chosen values.
        a.answer(idReq, confirm(idReq, "110101900307123")) // the 15-digit form
        assertEquals("1990-03-07", a.birthDate.right())
        assertEquals("男", a.sex.right())

        // No row is tapped here. The request is built by hand with CHANGE_GA as the code.
        val gaReq = Intent(a, EditValueActivity::class.java).putExtra("code", EditValueActivity.CHANGE_GA)
        // All three are refused with the format hint, while 42+6 is accepted.
        for (bad in listOf("36周3天", "27+3", "40+0")) {
            assertFalse(confirm(gaReq, bad).isFinishing)
            assertEquals("请输入正确格式，如：42+6", toast())
        }
        assertTrue(confirm(gaReq, "42+6").isFinishing)

        // Mobile, title and first hospital use codes 2, 0 and 13.
        a.type(a.mobile, 2, "13900000001")
        a.type(a.caseTitle, 0, "复查")
        a.type(a.firstHospitalName, 13, "市第一医院")
        assertEquals("市第一医院", a.firstHospitalName.right())
        submit(a, "添加成功")
        val c = lastCase()
        // identity_type 2 goes with the non-self choice, and birthdate comes from the 15-digit ID.
        assertEquals(listOf("李四", "110101900307123", "1990-03-07", "13900000001", "市第一医院", "2"),
            listOf("name", "id_card", "birthdate", "mobile", "hospital_name", "identity_type").map { c.str(it) })
        assertEquals(1, c.get("gender").asInt)
    }

    @Test
    fun pickersFillDepartmentDiseaseHospitalSexAndDate() {
        val a = add("eye", 1)
        a.department.performClick()
        val req = a.started()
        assertEquals(PickerActivity.DEPARTMENT_PICKER_CODE, req.requestCode)
        // The picker is set up and then recreated, so the choice is made on the recreated
        // instance.
        val picker = Robolectric.buildActivity(PickerActivity::class.java, req.intent).setup().recreate().get()
        val list = picker.findViewById<RecyclerView>(R.id.hospitalList)
        // Waits for items and for a bound first row, since the list fills asynchronously.
        waitFor("departments") { list.adapter!!.itemCount > 0 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        a.answer(req.intent, picker)
        assertEquals("眼科", a.department.right())

        // The disease page uses request code 888 and hands back a title and a code. Its URL must
        // end with the diseaseCode page.
        val disease = a.h5(a.diseaseType, 888) { it.getDiseaseInfo("糖尿病视网膜病变第一阶段", "E11.3") }
        assertTrue(disease.getStringExtra("url")!!.endsWith("#/diseaseCode"))
        // The title is cut to its first ten characters plus "..", while the full title is stored.
        assertEquals("糖尿病视网膜病变第一..", a.diseaseType.right())
        // The bridge takes name and id pairs. The ids 1, 2, 3 and 7 are stored as province, city,
        // area and hospital.
        a.h5(a.selectHospitalName, 999) { it.getHospital("北京市", "1", "北京市", "2", "东城区", "3", "协和医院", "7") }
        assertEquals("协和医院", a.selectHospitalName.right())

        a.sex.performClick()
        // The negative button of the sex dialog selects 女.
        dialog().press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("女", a.sex.right())
        val tomorrow = LocalDate.now().plusDays(1)
        // A date after today is refused with a toast, and both the label and the stored first
        // visit date stay at today.
        a.date(a.checkDate, tomorrow.year, tomorrow.monthValue, tomorrow.dayOfMonth)
        assertEquals("请输入正确时间", toast())
        assertEquals(listOf(LocalDate.now().toString(), LocalDate.now().toString()), listOf(a.checkDate.right(), a.model.caseInfo.first_visit_date))
        // Clears the tap guard so the row opens its picker again.
        a.checkDate.lastClickTime = 0L
        a.date(a.checkDate, 2024, 3, 5)
        assertEquals("2024-03-05", a.checkDate.right())
        a.birthDate.performClick() // not 婴幼儿: the birth date comes from the ID
        assertEquals("该信息可根据身份证自动计算，无需填写", toast())

        submit(a, "请填写就诊人姓名") // the server's refusal
        // A refused submit keeps the screen open for another try.
        assertFalse(a.isFinishing)
        a.type(a.name, 1, "王五")
        submit(a, "添加成功")
        val c = lastCase()
        // department_id 1 comes from the picker's first row, and gender 2 from the sex dialog.
        assertEquals(listOf(1, 2), listOf("department_id", "gender").map { c.get(it).asInt })
        assertEquals(listOf("E11.3", "糖尿病视网膜病变第一阶段", "协和医院", "1", "2", "3", "7", "2024-03-05"),
            listOf("disease_code", "disease_title", "hospital_name", "province_id", "city_id", "area_id", "hospital_id",
                "first_visit_date").map { c.str(it) })
    }

    @Test
    fun infantMoreInfoFieldsAndChoiceDialogs() {
        val a = add("eye", 2)
        // For an infant, the birth date row opens a date picker instead of the ID toast.
        a.date(a.birthDate, 2024, 1, 9)
        assertEquals("2024-01-09", a.birthDate.right())
        a.ga.performClick()
        dialog().apply {
            // The two number pickers are set straight to 36 weeks and 3 days, which the row then
            // shows as 36+3.
            findViewById<NumberPicker>(R.id.birthDate_week)!!.value = 36
            findViewById<NumberPicker>(R.id.birthDate_day)!!.value = 3
            press(DialogInterface.BUTTON_POSITIVE)
        }
        assertEquals("36+3", a.ga.right())
        a.ga.lastClickTime = 0L // as if the 800 ms tap guard had run out
        a.ga.performClick() // reopening presets the stored age
        assertEquals(36, dialog().findViewById<NumberPicker>(R.id.birthDate_week)!!.value)
        assertEquals(3, dialog().findViewById<NumberPicker>(R.id.birthDate_day)!!.value)
        dialog().dismiss()

        // Each row opens a choice dialog, and the picked index is shown as the row's text.
        for ((row, choice) in listOf(a.litter to 1, a.pregnancy to 1, a.oxygen to 0, a.premature to 1, a.poor to 0)) {
            row.performClick()
            dialog().pick(choice)
        }
        assertEquals(listOf("双", "剖腹产", "有", "否", "是"),
            listOf(a.litter, a.pregnancy, a.oxygen, a.premature, a.poor).map { it.right() })
        a.type(a.birthWeight, 7, "2500")
        a.type(a.hospitalNum, 9, "ZY001")
        a.type(a.matherName, 10, "赵敏")
        a.type(a.doctorName, 11, "王明")
        a.type(a.nativePlace, 12, "北京")
        a.type(a.name, 1, "小宝")

        a.tvMore.performClick()
        assertEquals(View.GONE, a.moreInfoLayout.visibility)
        assertEquals("填写更多信息", a.tvMore.text.toString())
        submit(a, "添加成功")
        val c = lastCase()
        // Stored values do not follow the dialog index. Index 1 gives 2 for litter, pregnancy and
        // premature, while index 0 gives 2 for oxygen and 1 for poor.
        assertEquals(listOf(2, 2, 2, 2, 1), listOf("litter_index", "pregnancy", "oxygen", "premature", "poor").map { c.get(it).asInt })
        assertEquals(listOf("3", "2024-01-09", "36+3", "2500", "ZY001", "赵敏", "王明", "北京", "婴幼儿眼病筛查"),
            listOf("identity_type", "birthdate", "ga", "birth_weight", "hospital_num", "mather_name", "doctor",
                "native_place", "describe").map { c.str(it) })
        // The age is counted in whole years from the birth date to today.
        assertEquals(Period.between(LocalDate.of(2024, 1, 9), LocalDate.now()).years, c.get("age").asInt)

        // An id extra opens the editor on the stored case instead of adding one.
        val again = launch(EditCasesActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EditCasesActivity::class.java).putExtra("id", c.get("id").asInt))
        waitFor("the detail") { again.name.right() == "小宝" }
        // No sex was chosen for the infant, so the row shows 未知. The age row shows the stored age.
        assertEquals(listOf("未知", c.str("age")), listOf(again.sex.right(), again.age.right()))
    }

    @Test
    fun symptomImagesUploadToGridAndLongPressDeletes() {
        val a = add("other", 1)
        // Each cell's holder exposes img. Position 0 is the add cell while the list holds no
        // images.
        fun cell(i: Int) = a.picList.findViewHolderForAdapterPosition(i) as EditCasesActivity.ImgHolder
        waitFor("the add cell") { a.picList.findViewHolderForAdapterPosition(0) != null }
        cell(0).img.performClick()
        val req = a.started()
        // Tapping the add cell starts the gallery with request code 188.
        assertEquals(188, req.requestCode)
        // Two small temp files with compressPath set, as the gallery would return them.
        val photos = (1..2).map { n ->
            LocalMedia().apply {
                compressPath = File.createTempFile("symptom$n", ".png").apply { writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4e, 0x47)) }.path
            }
        }
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(photos))
        // Two uploaded images plus the add cell make three items.
        waitFor("both uploads") { a.picList.adapter!!.itemCount == 3 }
        val urls = a.model.symptomImgList.take(2)
        // Each uploaded URL must start with the test server's base address, up to its index.php
        // part.
        assertTrue(urls.toString(), urls.all { it.startsWith(server.baseUrl().substringBefore("/index.php")) })
        // The add cell is kept as a marker at the end of symptomImgList.
        assertEquals("addIcon", a.model.symptomImgList.last())

        // two images leave room for three more
        Thread.sleep(900) // the gallery and the cell ignore a tap within 800 ms of the last
        cell(2).img.performClick()
        assertEquals(188, a.started().requestCode)
        // The limit is read from the selector's shared config, which the tap has just set.
        assertEquals(3, PictureSelectionConfig.getInstance().maxSelectNum)

        waitFor("image cells") { a.picList.findViewHolderForAdapterPosition(1) != null }
        // A long press on an image asks for confirmation. Confirming leaves one image plus the add
        // cell.
        cell(0).img.performLongClick()
        assertTrue(texts(dialog().window!!.decorView).contains("确定要删除该图片吗？"))
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        waitFor("the image gone") { a.picList.adapter!!.itemCount == 2 }
        cell(1).img.performLongClick() // the add cell asks nothing
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        a.type(a.name, 1, "王五")
        submit(a, "添加成功")
        // Only the remaining image, the second URL, is sent with the case; the add marker is not.
        assertEquals(listOf(urls[1]), lastCase().getAsJsonArray("symptom").map { it.asString })

        // a failed upload keeps the images and says so (last: the failed request leaves its connection unusable)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { compressPath = File(a.cacheDir, "gone.png").path })))
        waitFor("the upload failure") { toast()?.contains("gone.png") == true }
        // The failed file is not added. The list still holds the earlier image and the add marker.
        assertEquals(listOf(urls[1], "addIcon"), a.model.symptomImgList)
    }

    @Test
    fun editFillsFromDetailAsksToConfirmThenSavesAndReportHidesSubmit() {
        signIn()
        // Case 1 has a report at this point, which opens it read-only: detail title and no submit
        // button.
        val withReport = launch(EditCasesActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EditCasesActivity::class.java).putExtra("id", 1))
        waitFor("the detail") { withReport.name.right() == "张三" }
        assertTrue(texts(withReport).contains("病历详情"))
        assertEquals(View.GONE, withReport.summit.visibility)
        assertEquals(listOf("***01011234", "眼科", MOBILE, "男", "1990-01-01"),
            listOf(withReport.idCard, withReport.department, withReport.mobile, withReport.sex, withReport.birthDate).map { it.right() })
        assertEquals("右眼视物模糊两周", withReport.describe.text.toString())
        assertEquals("当前选择：眼底筛查->本人", withReport.casesSummary.text.toString())

        // Emptying the reports makes the same case editable, with the submit button labelled 修改.
        server.data().getAsJsonArray("reports").apply { while (size() > 0) remove(0) }
        val a = launch(EditCasesActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EditCasesActivity::class.java).putExtra("id", 1))
        waitFor("the detail") { a.name.right() == "张三" }
        assertEquals(View.VISIBLE, a.summit.visibility)
        assertEquals("修改", a.summit.centerString)
        a.describe.setText("右眼视物模糊三周")
        // In edit mode, the first tap only asks for confirmation. The save runs after the positive
        // button.
        a.summit.performClick()
        assertTrue(texts(dialog().window!!.decorView).contains("请确认填写的是正确的信息，提交后将不能再次修改"))
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        waitFor("修改成功") { toast() == "修改成功" }
        assertTrue(a.isFinishing)
        val c = server.data().getAsJsonArray("cases")[0].asJsonObject
        // Unchanged fields keep their stored values, and only the description differs.
        assertEquals(listOf("右眼视物模糊三周", "张三", "eye", "1"), listOf("describe", "name", "type_id", "identity_type").map { c.str(it) })
        val list = launch(MyCasesActivity::class.java)
        waitFor("the change in My cases") { texts(list).any { it.contains("右眼视物模糊三周") } }
    }
}
