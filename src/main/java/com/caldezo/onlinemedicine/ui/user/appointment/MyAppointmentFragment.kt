/*
 * Shows one page-by-page list of the user's appointments, filtered by a state taken from the
 * fragment arguments, and lets the user delete pending ones. The first fetch happens on the first
 * resume; each later page comes from pull-to-refresh or load-more on the SmartRefreshLayout.
 * Results come back through the view model's viewState LiveData into onDataReceived. That method
 * adds rows to dataList, which is the same list the MultiTypeAdapter holds, and moves currentPage
 * forward. Each row is bound by AppointmentViewHolder, which passes delete requests back to the
 * shared view model.
 */
package com.caldezo.onlinemedicine.ui.user.appointment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivabex.reimu.view.widget.StateLayout
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseFragment
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.ext.gone
import com.caldezo.onlinemedicine.ext.setLastClickTime
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.ext.visiable
import com.caldezo.onlinemedicine.model.network.bean.AppointmentResp
import com.caldezo.onlinemedicine.ui.consult.doctor.DoctorDetailActivity
import com.caldezo.onlinemedicine.ui.widget.CommonDialog
import com.caldezo.onlinemedicine.utils.ViewStateUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

import org.kodein.di.generic.instance

/**
 * Registered as both refresh and load-more listener, so the paging callbacks below are driven by
 * the refresh layout.
 */
class MyAppointmentFragment : BaseFragment(), OnRefreshLoadMoreListener {
    override val layoutId = R.layout.fragment_my_appointment
    private val model: MyAppointmentViewModel by instance()
    private val commonRecycledViewPool: RecyclerView.RecycledViewPool by instance()
    private val dataAdapter = MultiTypeAdapter()
    /**
     * Null means no filter. It holds the argument value, except that -2 is turned into null in
     * initViews.
     */
    private var appointmentState: Int? = null
    private val dataList = ArrayList<AppointmentResp.Data>()
    /**
     * The next page to request, starting at 1. It only advances when a response brings at least
     * one row.
     */
    private var currentPage = 1

    companion object {
        private const val APPOINTMENT_STATE_ARG = "appointmentState"

        /**
         * @param appointmentState 预约状态：-2 不过滤；-1 已拒绝；0 待确认；1 已确认
         */
        fun newInstance(appointmentState: Int) = MyAppointmentFragment().apply {
            arguments = Bundle().apply { putInt(APPOINTMENT_STATE_ARG, appointmentState) }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Bundle.getInt gives 0 when the key is absent, so a fragment built without newInstance
        // but with arguments would filter on pending (0). With no arguments at all the filter
        // stays null.
        this.appointmentState = arguments?.getInt(APPOINTMENT_STATE_ARG)
        if (this.appointmentState == -2) {
            this.appointmentState = null
        }
        requireView().findViewById<RecyclerView>(R.id.appointmentList).run {
            setRecycledViewPool(commonRecycledViewPool)
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            itemAnimator = FadeInUpAnimator()
            adapter = dataAdapter
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(this)
        // The observer is tied to the fragment's lifecycle, so responses are only handled while
        // the fragment is started.
        model.viewState.observe(this, Observer { onDataReceived(it) })
        requireView().findViewById<StateLayout>(R.id.stateLayout).showLoadView()
    }

    /**
     * Ensures the adapter registration and the first page request happen only once per fragment
     * instance, however often it resumes.
     */
    private var initialized = false

    override fun onResume() {
        super.onResume()
        if (!initialized) {
            initialized = true
            dataAdapter.register(AppointmentResp.Data::class.java, AppointmentViewHolder(model))
            // The adapter keeps a reference to dataList itself, so the later addAll and clear only
            // need a notify to show up.
            dataAdapter.items = dataList
            model.fetchAppointmentList(appointmentState, currentPage)
        }
    }

    /**
     * Guard order matters: an error, which is shown per currentPage, or a loading state returns
     * early before the content view is shown or rows are added. For example, a first response of
     * 10 rows fills the list and moves currentPage from 1 to 2. If page 2 then comes back empty,
     * only the "no more data" toast is shown.
     */
    private fun onDataReceived(state: AppointmentViewState) {
        if (ViewStateUtil.showError(state.error, requireView().findViewById(R.id.stateLayout), currentPage)) {
            return
        }
        if (state.isLoading) {
            return
        }
        ViewStateUtil.showContent(requireView().findViewById(R.id.stateLayout),
                requireView().findViewById(R.id.refreshLayout))
        // The view model can ask for a full reload, and that goes through the refresh layout, so
        // onRefresh resets the page.
        if (state.needRefresh) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
        state.newData?.data?.run {
            if (isNotEmpty()) {
                dataList.addAll(this)
                dataAdapter.notifyDataSetChanged()
                currentPage++
                return
            }
        }
        // An empty result on page 1 means the filter matches nothing, so the empty view replaces
        // the list.
        if (currentPage == 1) {
            requireView().findViewById<StateLayout>(R.id.stateLayout).showEmptyView()
        } else {
            if (dataList.size != 0) {
                toast("没有更多数据了")
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // currentPage already points past the last page that was loaded, so it is passed
        // unchanged.
        model.fetchAppointmentList(appointmentState, currentPage)
    }

    /**
     * Resets paging to the first page and empties the shared list, so refreshed rows are not added
     * after the old ones.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        model.fetchAppointmentList(appointmentState, 1)
        dataList.clear()
        dataAdapter.notifyDataSetChanged()
    }

    /**
     * Caches the row's child views so binding does not search the layout again.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val doctorName: TextView = itemView.findViewById(R.id.doctorName)
        val state: TextView = itemView.findViewById(R.id.appointmentState)
        val departmentName: TextView = itemView.findViewById(R.id.departmentName)
        val sickName: TextView = itemView.findViewById(R.id.sickName)
        val age: TextView = itemView.findViewById(R.id.age)
        val createTime: TextView = itemView.findViewById(R.id.createTime)
        val rightBtn: SuperTextView = itemView.findViewById(R.id.rightBtn)
    }

    /**
     * Binds AppointmentResp.Data rows. It holds the view model so a row's button can request a
     * deletion directly.
     */
    class AppointmentViewHolder(
            private val model: MyAppointmentViewModel) : ItemViewBinder<AppointmentResp.Data, Holder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
            return Holder(inflater.inflate(R.layout.item_my_appointment, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, item: AppointmentResp.Data) {
            holder.itemView.context.run {
                // Doctor, department and creation time fall back to "未知" when null or empty.
                // Patient name and age only fall back when null.
                holder.doctorName.text = String.format(getString(R.string.doctor_name_format),
                        if (item.doctorName.isNullOrEmpty()) "未知" else item.doctorName)
                holder.departmentName.text = String.format(getString(R.string.department_name_format),
                        if (item.departmentName.isNullOrEmpty()) "未知" else item.departmentName)
                holder.sickName.text = String.format(getString(R.string.sick_name_format),
                        item.sickName ?: "未知")
                holder.age.text = String.format(getString(R.string.age_format),
                        item.sickAge ?: "未知")
                holder.createTime.text = String.format(getString(R.string.create_time_format),
                        if (item.created.isNullOrEmpty()) "未知" else item.created)
                // Debounced click: ignore repeated clicks within 800 ms
                holder.rightBtn.setOnClickListener {
                    val nowTime = System.currentTimeMillis()
                    // Debounce: with a last click at t=1000, a click at 1500 (500 ms) is ignored
                    // and one at 1900 (900 ms) is accepted and recorded. A Checkable button skips
                    // the time check.
                    if (nowTime - holder.rightBtn.getLastClickTime() > 800 || holder.rightBtn is Checkable) {
                        holder.rightBtn.setLastClickTime(nowTime)
                        // Status -1 opens the doctor's detail screen, passing the appointment id
                        // under "id". Status 0 deletes at once. The !! throws if id is null.
                        when (item.status.toInt()) {
                            -1 -> {
                                val bundle = Bundle().apply {
                                    putInt("id", item.id!!)
                                }
                                go2Activity(DoctorDetailActivity::class.java, bundle)
                            }
                            0 -> {
                                model.deleteAppointment(item.id!!)
                            }
                        }
                    }
                }
                // The status picks the label text, its colour and whether the action button shows.
                // Only pending (0) keeps the button.
                when (item.status.toInt()) {
                    -1 -> {
                        holder.state.setTextColor(ContextCompat.getColor(this, R.color.refused_text_color))
                        holder.state.setText("已拒绝")
                        holder.rightBtn.gone()
                    }
                    0 -> {
                        holder.state.setTextColor(
                                ContextCompat.getColor(this, R.color.wait_for_confirm_text_color))
                        holder.state.setText("待确认")
                        holder.rightBtn.visiable()
                        holder.rightBtn.setCenterString("删除预约")
                        // A view holds one click listener, so for pending rows this replaces the
                        // listener set above. Deleting then goes through a confirmation dialog.
                        holder.rightBtn.setOnClickListener {
                            val nowTime = System.currentTimeMillis()
                            if (nowTime - holder.rightBtn.getLastClickTime() > 800 || holder.rightBtn is Checkable) {
                                holder.rightBtn.setLastClickTime(nowTime)
                                val dialog = CommonDialog(this)
                                dialog.setConfirmClickListener(object : CommonDialog.OnConfirmClickListener {
                                    override fun onClick(dialogInterface: DialogInterface) {
                                        // The deletion is only sent after the user confirms, and
                                        // the dialog is then closed.
                                        model.deleteAppointment(item.id!!)
                                        dialogInterface.cancel()
                                    }
                                })
                                dialog.show()
                                dialog.setContentStr("确定要删除此预约吗？")
                            }
                        }
                    }
                    1 -> {
                        holder.state.setTextColor(
                                ContextCompat.getColor(this, R.color.confirmed_text_color))
                        holder.state.setText("已确认")
                        holder.rightBtn.gone()
                    }
                }
            }
        }
    }
}
