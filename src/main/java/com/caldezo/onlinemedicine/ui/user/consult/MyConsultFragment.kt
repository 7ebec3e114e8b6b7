/*
 * Shows a paged, pull-to-refresh list of the user's consultation orders, optionally narrowed to
 * one pay state, and lets each row delete, pay for, open, start or confirm an order. The fragment
 * asks MyConsultViewModel for pages and watches two LiveData streams: listViewState appends pages
 * or shows error and empty views, while actionState refreshes the list after a delete, a status
 * change or a successful payment, and launches Alipay or WeChat Pay through RxPay. The adapter
 * binder is registered on the first onResume, and every onResume auto-refreshes, which clears the
 * list and restarts at page 1. ConsultViewHolder builds each row's buttons from the order status
 * and calls back into the same view model, so row actions come back through actionState.
 */
package com.caldezo.onlinemedicine.ui.user.consult

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivabex.reimu.view.widget.StateLayout
import com.allen.library.SuperTextView
import com.cuieney.sdk.rxpay.RxPay
import com.google.gson.Gson
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseFragment
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.ext.gone
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ext.startCall
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.bean.ConsultResp
import com.caldezo.onlinemedicine.model.network.bean.WxPayResp
import com.caldezo.onlinemedicine.ui.consult.detail.ConsultDetailActivity
import com.caldezo.onlinemedicine.ui.user.ActionButtonUtil
import com.caldezo.onlinemedicine.ui.widget.CommonDialog
import com.caldezo.onlinemedicine.utils.RxSchedulers
import com.caldezo.onlinemedicine.utils.ViewStateUtil
import com.netease.nim.uikit.api.NimUIKit
import com.orhanobut.logger.Logger
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.functions.Consumer

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

import org.kodein.di.generic.instance

/**
 * Serves as its own refresh and load-more listener; payState, currentPage and dataList are the
 * state shared by the paging callbacks and onNewState.
 */
class MyConsultFragment: BaseFragment(), OnRefreshLoadMoreListener {
    // 列表适配器是否已注册
    private var initialized: Boolean = false

    // region 实例化
    override val layoutId = R.layout.fragment_my_consult

    companion object {
        private const val PAY_STATE_ARG = "payState"

        /**
         * The pay state goes into the arguments Bundle so it survives re-creation; initViews reads
         * -1 back as null, meaning no pay-state filter.
         */
        fun newInstance(payState: Int): MyConsultFragment {
            val fragment = MyConsultFragment()
            val args = Bundle()
            args.putInt(PAY_STATE_ARG, payState)
            fragment.arguments = args
            return fragment
        }
    }
    // endregion

    // region 注入
    private val model: MyConsultViewModel by instance()
    /**
     * Injected pool set on the list below; item views can be reused by any RecyclerView given the
     * same pool instance.
     */
    private val commonRecycledViewPool: RecyclerView.RecycledViewPool by instance()
    // endregion
    private var payState: Int? = null
    override fun initViews(savedInstanceState: Bundle?) {
        // getInt yields 0 when the key is missing, so only an explicit -1 becomes null; the result
        // is passed to every fetch and compared against each incoming list state.
        payState = arguments?.getInt(PAY_STATE_ARG)
        if (payState == -1) payState = null
        requireView().findViewById<RecyclerView>(R.id.consultList).apply {
            setRecycledViewPool(commonRecycledViewPool)
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            itemAnimator = FadeInUpAnimator()
            // dataAdapter is a property initialized at construction, so it exists here even though
            // its binder is only registered later in onResume.
            adapter = dataAdapter
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(this)
        // Both observers use the fragment itself as lifecycle owner.
        model.actionState.observe(this, Observer { actionViewState ->
            onActionResult(actionViewState)
        })
        model.listViewState.observe(this, Observer { newState ->
            onNewState(newState)
        })
        // The loading view stays until a non-loading list state calls showError, showContent or
        // showEmptyView.
        requireView().findViewById<StateLayout>(R.id.stateLayout).showLoadView()
    }

    override fun onResume() {
        super.onResume()
        // Registration and item binding happen once; later resumes only trigger the refresh below.
        if (!initialized) {
            initialized = true
            // activity!! needs the fragment to be attached, which holds while it is resuming.
            dataAdapter.register(ConsultResp.Data::class.java, ConsultViewHolder(activity!!, model))
            dataAdapter.items = dataList
        }
        // Each resume reloads from page 1 through onRefresh, so coming back from another screen
        // shows current data.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * Reselecting the tab reloads the list the same way a resume does.
     */
    override fun onTabReselect() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            this.autoRefresh()
        }
    }

    // region 列表的设置
    // recycelr view 的数据适配器
    private val dataAdapter: MultiTypeAdapter = MultiTypeAdapter()

    // 当前的数据列表
    private val dataList: MutableList<ConsultResp.Data> = mutableListOf()

    // 当前正在请求的数据在总数据列表中的页数
    private var currentPage: Int = 1

    /**
     * Requests currentPage, which onNewState has already moved past the last page that returned
     * rows; after pages 1 and 2 load, this asks for page 3.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        model.fetchConsultList(payState, currentPage)
    }

    /**
     * Rows are cleared and the adapter notified before fetching, so old rows never mix with the
     * new page 1; currentPage is reset first so the page 1 result advances it to 2.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        dataList.clear()
        dataAdapter.notifyDataSetChanged()
        currentPage = 1
        model.fetchConsultList(payState, 1)
    }
    // endregion

    // region 数据改变会引起的状态变化
    /** 当查询列表数据需求状态变更时响应 */
    private fun onNewState(it: ConsultListViewState) {
        // Each state carries the pay state it was fetched for; states for another filter (for
        // example 0 while this fragment holds null) are ignored.
        if (payState != it.payState) return
        // showError gets currentPage along with both layouts; when it reports an error, nothing
        // further runs for this state.
        if (ViewStateUtil.showError(it.error, requireView().findViewById(R.id.stateLayout), requireView().findViewById(R.id.refreshLayout), currentPage)) {
            return
        }
        // 加载中不执行下面的操作
        if (it.isLoading) {
            return
        }
        ViewStateUtil.showContent(requireView().findViewById(R.id.stateLayout), requireView().findViewById(R.id.refreshLayout))
        // 显示得到的数据
        if (!it.newData?.data.isNullOrEmpty()) {
            Logger.d("列表不为空")
            // Rows are appended, never replaced; only onRefresh empties the list. currentPage then
            // moves to the next page, for example 1 to 2 after the first batch.
            dataList.addAll(it.newData!!.data!!)
            dataAdapter.notifyDataSetChanged()
            currentPage++
        } else {
            // An empty first page means there are no orders at all; an empty later page means the
            // end of the data was reached.
            if (currentPage == 1) {
                // 显示空页面
                Logger.d("列表为空且第一页")
                requireView().findViewById<StateLayout>(R.id.stateLayout).showEmptyView()
            } else {
                // 提示没有更多数据了
                if (dataList.size != 0)
                    // The end-of-data toast appears only when rows are already shown.
                    toast("没有更多数据了")
            }
        }
    }

    private fun onActionResult(it: ConsultActionViewState) {
        // A successful delete or status change reloads the list from page 1 so the row reflects
        // the server.
        if (it.deleteSucceeded == true) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
        if (it.changeStatus == true) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
        // An error wins over payment info; payment starts only when payInfo is non-empty and
        // payType is set.
        if (it.error != null) {
            toast(it.error.message)
        } else if (!it.payInfo.isNullOrEmpty() && it.payType != null) {
            // 1 runs the Alipay request and 2 the WeChat request, the same numbering the row's pay
            // dialog passes to model.pay (choice index plus one); any other value does nothing.
            when (it.payType) {
                1 -> {
                    // payInfo goes to Alipay unchanged; the boolean result is observed on the main
                    // thread, and true reloads the list to show the order's new status.
                    RxPay(activity!!).requestAlipay(it.payInfo)
                        .compose(RxSchedulers.flowableToMain())
                        .subscribe(Consumer {
                            if (it) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                            } else {
                                toast("支付失败")
                            }
                        })
                }
                2 -> {
                    // For WeChat, payInfo is JSON parsed into WxPayResp and only prepayid is
                    // forwarded, wrapped in a one-field JSON object for RxPay.
                    val wxPayResp = Gson().fromJson<WxPayResp>(it.payInfo, WxPayResp::class.java)
                    val data: String = "{\"prepayId\":\"${wxPayResp.prepayid}\"}"
                    RxPay(activity!!).requestWXpay(data)
                        .compose(RxSchedulers.flowableToMain())
                        .subscribe(Consumer {
                            if (it) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                            } else {
                                toast("支付失败")
                            }
                        })
                }
            }
        }
    }
    // endregion

    // 列表数据适配器
    // region RecyclerView 的数据适配器
    class ConsultViewHolder(val activity: Activity, val model: MyConsultViewModel) : ItemViewBinder<ConsultResp.Data, Holder>() {
        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): Holder {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            return Holder(inflater.inflate(R.layout.item_my_consult, parent, false))
        }

        /**
         * Rows are reused, so listeners are set again on every bind; setOnClickListener replaces
         * the one left by the previous item.
         */
        override fun onBindViewHolder(holder: Holder, item: ConsultResp.Data) {
            // Each text field falls back to 未知 when the value is null or empty before it is put
            // into its format string.
            holder.doctorName.text =
                String.format(holder.itemView.context.getString(R.string.doctor_name_format), if (item.doctorName.isNullOrEmpty()) "未知" else item.doctorName)
            holder.departmentName.text = String.format(
                holder.itemView.context.getString(R.string.department_name_format),
                if (item.departmentName.isNullOrEmpty()) "未知" else item.departmentName
            )
            holder.casesName.text =
                String.format(holder.itemView.context.getString(R.string.case_name_format), if (item.casesName.isNullOrEmpty()) "未知" else item.casesName)
            holder.age.text =
                String.format(holder.itemView.context.getString(R.string.age_format), if (item.sickAge.isNullOrEmpty()) "未知" else item.sickAge)
            holder.createTime.text =
                String.format(holder.itemView.context.getString(R.string.create_time_format), if (item.created.isNullOrEmpty()) "未知" else item.created)
            // A click counts only if more than 800 ms passed since this button's last accepted
            // click, stored per view in lastClickTime; taps at 0 ms and 500 ms open one detail
            // screen. Checkable views skip this check.
            holder.rightBtn.setOnClickListener {
                val lastClickTime = System.currentTimeMillis()
                if (lastClickTime - holder.rightBtn.lastClickTime > 800L || it is Checkable) {
                    holder.rightBtn.lastClickTime = lastClickTime
                    // 查看详情
                    val bundle = Bundle()
                    // item.id!! throws when the order has no id.
                    bundle.putInt("id", item.id!!)
                    go2Activity(
                        ConsultDetailActivity::class.java,
                        bundle
                    )
                }
            }
            // status chooses label and buttons: 0 awaiting payment, 1 awaiting diagnosis, 2
            // awaiting confirmation, any other value done.
            when (item.status) {
                0 -> {
                    // 待支付
                    holder.payState.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.wait_for_pay_text_color))
                    holder.payState.text = "待支付"
                    ActionButtonUtil.change(holder.leftBtn, "删除订单", ActionButtonUtil.Type.CYAN)
                    holder.leftBtn.setOnClickListener {
                        val lastClickTime = System.currentTimeMillis()
                        if (lastClickTime - holder.leftBtn.lastClickTime > 800L || it is Checkable) {
                            holder.leftBtn.lastClickTime = lastClickTime
                            // 删除订单
                            CommonDialog(activity).run {
                                // 设置你的操作事项
                                setConfirmClickListener(object : CommonDialog.OnConfirmClickListener {
                                    override fun onClick(dialog: DialogInterface) {
                                        // The delete result comes back through actionState, where
                                        // deleteSucceeded reloads the list.
                                        model.delete(item.id!!)
                                        dialog.cancel()
                                    }

                                })
                                show()
                                setContentStr("确定要删除此订单吗？")
                            }
                        }
                    }
                    ActionButtonUtil.change(holder.centerBtn, "立即支付", ActionButtonUtil.Type.BLUE)
                    holder.centerBtn.setOnClickListener {
                        val lastClickTime = System.currentTimeMillis()
                        if (lastClickTime - holder.centerBtn.lastClickTime > 800L || it is Checkable) {
                            holder.centerBtn.lastClickTime = lastClickTime
                            // 立即支付
                            AlertDialog.Builder(holder.itemView.context).setSingleChoiceItems(
                                arrayOf("支付宝支付", "微信支付"),
                                -1
                            ) { di, i ->
                                di.dismiss()
                                // The checked index 0 or 1 becomes pay type 1 (Alipay) or 2
                                // (WeChat); the dialog closes at once and payment continues in
                                // onActionResult.
                                model.pay(i + 1, item.id!!)
                            }.create().run {
                                this.show()
                            }
                        }
                    }
                }
                1 -> {
                    // 待诊断
                    holder.payState.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.wait_for_diagnose_text_color))
                    holder.payState.text = "待诊断"
                    holder.leftBtn.gone()
                    // Only orderType 2 (chat) and 3 (phone) set up the center button here.
                    when (item.orderType) {
                        2 -> {
                            // 图文
                            ActionButtonUtil.change(holder.centerBtn, "图文问诊", ActionButtonUtil.Type.GREEN)
                            holder.centerBtn.setOnClickListener {
                                val lastClickTime = System.currentTimeMillis()
                                if (lastClickTime - holder.centerBtn.lastClickTime > 800L || it is Checkable) {
                                    holder.centerBtn.lastClickTime = lastClickTime
                                    // Chat needs both a logged-in NIM account and the order's IM
                                    // account id; if either is missing, only a toast appears.
                                    if (NimUIKit.getAccount().isNullOrEmpty() || item.imAccid.isNullOrEmpty()) {
                                        toast("聊天信息尚未准备就绪")
                                    } else {
                                        NimUIKit.startP2PSession(activity, item.imAccid)
                                    }
                                }
                            }
                        }
                        3 -> {
                            // 电话
                            ActionButtonUtil.change(holder.centerBtn, "电话咨询", ActionButtonUtil.Type.GREEN)
                            holder.centerBtn.setOnClickListener {
                                val lastClickTime = System.currentTimeMillis()
                                if (lastClickTime - holder.centerBtn.lastClickTime > 800L || it is Checkable) {
                                    holder.centerBtn.lastClickTime = lastClickTime
                                    if (item.doctorMobile.isNullOrEmpty()) {
                                        toast("数据丢失")
                                    } else {
                                        // startCall is given the doctor's number only after the
                                        // empty check above.
                                        activity.startCall(item.doctorMobile!!)
                                    }
                                }
                            }
                        }
                    }
                }
                2 -> {
                    // 待确认
                    holder.payState.setTextColor(Color.parseColor("#13a01d"))
                    holder.payState.text = "待确认"
                    holder.leftBtn.gone()
                    ActionButtonUtil.change(holder.centerBtn, "确认完成", ActionButtonUtil.Type.BLUE)
                    holder.centerBtn.setOnClickListener {
                        val lastClickTime = System.currentTimeMillis()
                        if (lastClickTime - holder.centerBtn.lastClickTime > 800L || it is Checkable) {
                            holder.centerBtn.lastClickTime = lastClickTime
                            // 确认完成
                            model.changeStatus(item.id!!, 3)
                            model.sendNimTip(item.imAccid)
                        }
                    }
                }
                else -> {
                    // 已完成
                    holder.payState.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.done_text_color))
                    holder.payState.text = "已完成"
                    // Finished orders hide the left and center buttons; rightBtn, the detail link,
                    // is wired for every status.
                    holder.leftBtn.gone()
                    holder.centerBtn.gone()
                }
            }
        }
    }

    /** 列表内容样式 */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view lookups run once per created holder, not on every bind.
         */
        val doctorName: TextView = itemView.findViewById(R.id.doctorName)
        val payState: TextView = itemView.findViewById(R.id.payState)
        val departmentName: TextView = itemView.findViewById(R.id.departmentName)
        val casesName: TextView = itemView.findViewById(R.id.caseName)
        val age: TextView = itemView.findViewById(R.id.age)
        val createTime: TextView = itemView.findViewById(R.id.createTime)
        val leftBtn: SuperTextView = itemView.findViewById(R.id.leftBtn)
        val centerBtn: SuperTextView = itemView.findViewById(R.id.centerBtn)
        val rightBtn: SuperTextView = itemView.findViewById(R.id.rightBtn)
    }
    // endregion
}
