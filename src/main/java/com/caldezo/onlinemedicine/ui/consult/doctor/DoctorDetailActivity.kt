/*
 * Shows one doctor's detail: it reads a doctor id from the launching intent, loads that doctor
 * through the hospital repository, and fills the header, a seven-column schedule grid and a
 * horizontal service list. Tapping an open service calls onServiceSelect, which stores that
 * service and puts its title on the confirm button. Confirming with a recognised title opens a
 * consent page for a result, and only a RESULT_OK return reaches confirm(). confirm() bundles
 * doctor and service fields and opens an order or appointment screen by service type and online
 * flag, so it needs both the loaded detail and a selected service.
 */
package com.caldezo.onlinemedicine.ui.consult.doctor

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivabex.reimu.view.widget.StateLayout
import com.allen.library.SuperTextView
import com.bumptech.glide.Glide
import com.caldezo.onlinemedicine.Constants
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ext.openUrl
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.bean.DoctorDetailResp
import com.caldezo.onlinemedicine.model.network.repo.HospitalRemoteRepo
import com.caldezo.onlinemedicine.ui.common.BrowserActivity
import com.caldezo.onlinemedicine.ui.consult.appointment.ConsultAppointmentActivity
import com.caldezo.onlinemedicine.ui.consult.consultModule
import com.caldezo.onlinemedicine.ui.consult.order.ConsultOrderActivity
import com.caldezo.onlinemedicine.ui.widget.CircleImageView
import com.caldezo.onlinemedicine.ui.widget.CustomToolBar
import com.caldezo.onlinemedicine.utils.AppConfig
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.functions.Consumer

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class DoctorDetailActivity : BaseActivity() {
    /**
     * Loaded detail, set only on a successful request; confirm() reads the avatar, name and id
     * from it, and asserts the id is non-null.
     */
    private var data: DoctorDetailResp? = null
    /**
     * Service chosen in the list, written by onServiceSelect; confirm() routes on its type and
     * copies its id, price and title.
     */
    private var serviceInfo: DoctorDetailResp.Service? = null

    override val layoutId = R.layout.activity_doctor_detail

    /**
     * Container layered on the parent one plus consultModule; repo below is resolved from it on
     * first access.
     */
    override val kodein = Kodein.lazy(false) {
        extend(parentKodein)
        import(consultModule)
    }

    private val repo: HospitalRemoteRepo by instance()
    private val timeAdapter = MultiTypeAdapter()
    /**
     * Schedule entries shown by timeAdapter; a successful load appends to this list and then
     * notifies the adapter.
     */
    private var timeDataList: MutableList<DoctorDetailResp.PlanWeek> = mutableListOf()

    private val serviceAdapter = MultiTypeAdapter()
    private var serviceDataList: MutableList<DoctorDetailResp.Service> = mutableListOf()

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<CustomToolBar>(R.id.toolBar).setTitle("医生详情")
        timeAdapter.register(DoctorDetailResp.PlanWeek::class.java, DateViewHolder())
        timeAdapter.items = timeDataList
        findViewById<RecyclerView>(R.id.timeList).run {
            // Seven columns, so seven schedule entries fill one row.
            layoutManager = GridLayoutManager(this@DoctorDetailActivity, 7)
            adapter = timeAdapter
        }

        // The binder holds the activity so that a row tap can call onServiceSelect.
        serviceAdapter.register(DoctorDetailResp.Service::class.java, ServiceViewHolder(this))
        serviceAdapter.items = serviceDataList
        findViewById<RecyclerView>(R.id.serviceList).run {
            layoutManager = LinearLayoutManager(
                this@DoctorDetailActivity, LinearLayoutManager.HORIZONTAL, false
            )
            adapter = serviceAdapter
        }

        val stateLayout = findViewById<StateLayout>(R.id.stateLayout)
        // The loading view stays until the request succeeds; on failure the activity finishes
        // instead.
        stateLayout.showLoadView()
        findViewById<TextView>(R.id.tvAgree).run {
            text = Html.fromHtml("点击按钮即表示已阅读并同意<a href=''>知情书</a>")
            setOnClickListener {
                // ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 800L || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    openUrl("知情书", "http://www.consult-app.example/h5/#/Knowing")
                }
            }
        }
        findViewById<SuperTextView>(R.id.confirm).run {
            setOnClickListener {
                // ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 800L || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    // The button text is the selected service's title, set by onServiceSelect.
                    // Only these two titles lead to the consent dialog, and any other text shows
                    // the choose-a-service toast.
                    when (centerString) {
                        "图文问诊", "电话咨询" -> {
                            AlertDialog.Builder(this@DoctorDetailActivity)
                                .setTitle("温馨提示")
                                .setMessage("继续下一步需要阅读并同意《知情同意书》")
                                .setNegativeButton("取消", { dialog, _ ->
                                    dialog.cancel()
                                })
                                .setPositiveButton("确定", { dialog, _ ->
                                    dialog.cancel()
                                    Intent(this@DoctorDetailActivity, BrowserActivity::class.java).apply {
                                        putExtra("title", "知情书")
                                        putExtra("url", "http://www.consult-app.example/h5/#/Knowing")
                                    }.let {
                                        // The consent page is opened for a result.
                                        // onActivityResult continues to confirm() only when it
                                        // returns RESULT_OK under REQUEST_CODE_AGREE.
                                        // Qualified: inside run {} on the button a bare call binds to the view's hidden one.
                                        this@DoctorDetailActivity.startActivityForResult(it, REQUEST_CODE_AGREE)
                                    }
                                })
                                .create()
                                .show()
                        }
                        else -> {
                            toast("请选择需要的服务")
                        }
                    }
                }
            }
        }

        // A missing extra yields -1, so any negative id toasts and finishes, and return@let skips
        // the request. Zero is accepted as an id.
        intent.getIntExtra("id", -1).let {
            if (it < 0){
                toast("指定医生不存在")
                finish()
                return@let
            }
            // AppConfig.token must be set here or the assertion throws. AutoDispose disposes the
            // subscription on the matching lifecycle event, so results stop arriving once the
            // activity's lifecycle ends.
            repo.service.getDoctorDetail(AppConfig.token!!, it)
                .dataConvert()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Consumer {
                    when (it) {
                        is Result.Failure -> {
                            // A failed load closes the screen rather than leaving the loading view
                            // up.
                            toast(it.error.message)
                            finish()
                        }
                        is Result.Success -> {
                            stateLayout.showContentView()
                            data = it.data
                            Glide.with(this).load(it.data.avatar).into(
                                findViewById<CircleImageView>(R.id.avatar)
                            )
                            findViewById<TextView>(R.id.doctorName).text = it.data.name
                            findViewById<TextView>(R.id.professionalName).text =
                                it.data.professionalName
                            // Only 0 counts as offline; any other value shows the online label in
                            // green.
                            if (it.data.isOnline == 0) {
                                findViewById<TextView>(R.id.tvOnline).text = "离线"
                                findViewById<TextView>(R.id.tvOnline)
                                    .setTextColor(Color.GRAY)
                            } else {
                                findViewById<TextView>(R.id.tvOnline).text = "在线"
                                findViewById<TextView>(R.id.tvOnline)
                                    .setTextColor(Color.GREEN)
                            }
                            // planWeek must be non-null in the response or the assertion throws;
                            // its entries are appended, then the grid is redrawn.
                            timeDataList.addAll(data?.planWeek!!)
                            timeAdapter.notifyDataSetChanged()
                            findViewById<TextView>(R.id.introduce).text = it.data.intro

                            // serviceList has the same non-null requirement as planWeek.
                            serviceDataList.addAll(data?.serviceList!!)
                            serviceAdapter.notifyDataSetChanged()
                        }
                    }
                })
        }
    }

    /**
     * Request code for the consent page; the dialog passes it and onActivityResult matches on it.
     */
    val REQUEST_CODE_AGREE = 147
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Backing out of the consent page returns a non-OK code, so nothing proceeds.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_AGREE -> {
                confirm()
            }
        }
    }

    /**
     * Called by ServiceViewHolder for open services only. An empty intro falls back to placeholder
     * text, and the title set here is what the confirm click handler matches against.
     */
    fun onServiceSelect(serviceInfo: DoctorDetailResp.Service) {
        this.serviceInfo = serviceInfo
        findViewById<TextView>(R.id.serverIntroduce).text =
            if (serviceInfo.intro.isEmpty()) "暂无介绍" else serviceInfo.intro
        findViewById<SuperTextView>(R.id.confirm).centerString = serviceInfo.title
    }

    /**
     * Runs only after the consent page returns OK, and the asserted data.id means the detail must
     * have loaded. With a null serviceInfo, serverId becomes the string "null", the other service
     * keys are null, and the when falls through to the toast.
     */
    private fun confirm() {
        Bundle().apply {
            putString("avatar", data?.avatar)
            putString("name", data?.name)
            putInt("doctorId", data?.id!!)
            putString("serverId", serviceInfo?.id.toString())
            putString("price", serviceInfo?.price)
            putString("serverName", serviceInfo?.title)
        }.also {
            // ONLINE_CHAT with an offline doctor (isOnline == 0) goes to the appointment screen.
            // ONLINE_CHAT with an online doctor, and PHONE in all cases, go to the order screen.
            // Each target receives the same Bundle.
            when (serviceInfo?.type) {
                Constants.ServerType.PREMIUM -> {
                }
                Constants.ServerType.ONLINE_CHAT -> {
                    if (data?.isOnline == 0) {
                        go2Activity(this, ConsultAppointmentActivity::class.java, it)
                    } else {
                        go2Activity(this, ConsultOrderActivity::class.java, it)
                    }
                }
                Constants.ServerType.PHONE -> {
                    go2Activity(this, ConsultOrderActivity::class.java, it)
                }
                else -> toast("请选择需要的服务")
            }
        }

    }

    /**
     * Binds one schedule entry to a cell in the seven-column grid.
     */
    class DateViewHolder : ItemViewBinder<DoctorDetailResp.PlanWeek, Holder>() {
        override fun onBindViewHolder(holder: Holder, item: DoctorDetailResp.PlanWeek) {
            // With no date, only the weekday shows. Otherwise the weekday has 星期 shortened to 周,
            // and the date follows on a second line.
            if (item.date.isEmpty()) {
                holder.tvDate.text = item.week
            } else holder.tvDate.text = "${item.week?.replace("星期", "周")}\n${item.date}"
            // A true value gets white text on the highlight drawable. Both branches set colour and
            // background because recycled cells keep whatever the previous entry set.
            if (item.value) {
                holder.tvDate.setTextColor(Color.WHITE)
                holder.tvDate.setBackgroundResource(R.drawable.tv_plan_work_bg)
            } else {
                holder.tvDate.setTextColor(Color.BLACK)
                holder.tvDate.setBackgroundResource(R.color.white)
            }
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {

            return Holder(inflater.inflate(R.layout.item_doctor_plan_time, parent, false))
        }
    }

    /**
     * Looks up the date view once when the holder is created, so binding doesn't search the layout
     * again.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDate = itemView.findViewById<TextView>(R.id.tvDate)
    }

    /**
     * Binds service rows and passes taps on open services to the activity.
     */
    class ServiceViewHolder(val activity: DoctorDetailActivity) :
        ItemViewBinder<DoctorDetailResp.Service, ServiceHolder>() {
        /**
         * One position shared by all rows; -1 matches no row, so nothing is selected until a tap.
         */
        var selectedPosition = -1
        override fun onBindViewHolder(holder: ServiceHolder, item: DoctorDetailResp.Service) {
            holder.serviceName.text = item.title
            Glide.with(holder.itemView.context).load(item.thumb)
                .into(holder.serviceIcon)
            holder.servicePrice.text = item.price
            holder.itemView.setOnClickListener {
                // ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - holder.itemView.lastClickTime > 800L || holder.itemView is Checkable) {
                    holder.itemView.lastClickTime = currentTimeMillis
                    // A closed service only toasts and leaves the selection unchanged. An open one
                    // is passed to the activity, its position is stored, and every row is rebound
                    // so the old selection loses its highlight. For example, tapping row 2 after
                    // row 0 sets selectedPosition to 2; the rebind then gives row 0 the normal
                    // background and row 2 the selected one.
                    if (item.is_open == 0) toast("该服务暂未开放")
                    else {
                        activity.onServiceSelect(item)
                        selectedPosition = getPosition(holder)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            // Both branches reset the text colours and icon filter because views are recycled.
            // Without clearColorFilter, an open service could keep the grey tint left by a closed
            // one.
            if (item.is_open == 1) {
                holder.serviceName.setTextColor(Color.BLACK)
                holder.servicePrice.setTextColor(Color.BLACK)
                holder.serviceIcon.clearColorFilter()
            } else {
                holder.serviceName.setTextColor(Color.GRAY)
                holder.servicePrice.setTextColor(Color.GRAY)
                holder.serviceIcon.setColorFilter(
                    Color.GRAY, PorterDuff.Mode.MULTIPLY
                )
            }

            // getPosition gives this holder's adapter position, which is compared with the
            // position stored by the last tap.
            if (selectedPosition == getPosition(holder))
                holder.serviceCard.setBackgroundResource(R.drawable.bg_server_selected)
            else holder.serviceCard.setBackgroundResource(R.drawable.bg_server_normal)
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ServiceHolder {
            return ServiceHolder(inflater.inflate(R.layout.item_doctor_service, parent, false))
        }
    }

    /**
     * Finds the card, name, icon and price views once per holder for reuse across binds.
     */
    class ServiceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val serviceCard = itemView.findViewById<LinearLayout>(R.id.serviceCard)
        val serviceName = itemView.findViewById<TextView>(R.id.serviceName)
        val serviceIcon = itemView.findViewById<ImageView>(R.id.serviceIcon)
        val servicePrice = itemView.findViewById<TextView>(R.id.servicePrice)
    }
}
