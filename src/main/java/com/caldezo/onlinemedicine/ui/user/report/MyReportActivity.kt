/*
 * Shows the user's reports as a paged, pull-to-refresh list, where each row has a button that asks
 * the view model to open the report's PDF. The `ReportViewModel` supplies the adapter, its item
 * list and the case id taken from the intent. Its list view-state stream decides whether the state
 * layout shows loading, error, empty or content. Its `pdfState` LiveData shows or hides a progress
 * dialog. Refresh and load-more gestures only forward to the model, which pushes the results back
 * through that same state stream.
 */
package com.caldezo.onlinemedicine.ui.user.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivabex.reimu.view.widget.StateLayout
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.model.network.bean.ReportResp
import com.caldezo.onlinemedicine.ui.user.userModule
import com.caldezo.onlinemedicine.ui.widget.CustomToolBar
import com.caldezo.onlinemedicine.utils.ViewStateUtil
import com.maning.mndialoglibrary.MProgressDialog
import com.orhanobut.logger.Logger
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator

import me.drakeet.multitype.ItemViewBinder

import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.instance

class MyReportActivity : BaseActivity(), OnRefreshLoadMoreListener {

    /**
     * Lazily builds a container that extends the parent one and adds `userModule`, so the
     * `instance()` delegate below can resolve `ReportViewModel`.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        extend(parentKodein)
        import(userModule)
    }
    override val layoutId: Int = R.layout.activity_my_report

    private val model: ReportViewModel by instance()

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<CustomToolBar>(R.id.toolBar).setTitle("我的报告")
        setSupportActionBar(findViewById<CustomToolBar>(R.id.toolBar))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setOnRefreshLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.reportList).apply {
            layoutManager = LinearLayoutManager(this@MyReportActivity)
            itemAnimator = FadeInUpAnimator()
            adapter = model.adapter()
        }
        // A missing "id" extra arrives as -1 and is passed to the model without any check.
        intent.getIntExtra("id", -1).also(model::initCasesId)
        model.adapter().also {
            // Registering a binder for `ReportResp.Data` is what lets the multitype adapter
            // inflate and bind rows of that class.
            it.register(ReportResp.Data::class.java, ReportViewHolder(model))
            it.items = model.dateList
        }
        // AutoDispose ends this subscription at the matching lifecycle event, so state updates
        // stop reaching a destroyed activity.
        model.observeListViewState()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(::onNewState)
        // 0 shows the progress dialog, 1 dismisses it
        model.pdfState.observe(this, Observer { state ->
            when (state) {
                0 -> MProgressDialog.showProgress(this)
                1 -> MProgressDialog.dismissProgress()
            }
        })
        // Requests the first page, then shows the loading view, which stays until `onNewState`
        // replaces it.
        model.fetchReportList()
        findViewById<StateLayout>(R.id.stateLayout).showLoadView()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Uses the same call as the first load, so any paging is left to the model.
        model.fetchReportList()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        model.refresh()
    }

    /**
     * Checks run in a fixed order: a handled error ends it, a loading state leaves the views
     * untouched, and otherwise content is shown before a possible empty view replaces it.
     */
    private fun onNewState(state: ReportListViewState) {
        Logger.d(state)
        if (ViewStateUtil.showError(state.error,
                findViewById(R.id.stateLayout),
                findViewById(R.id.refreshLayout),
                state.currentPage
        )) return
        if (state.isLoading) return
        ViewStateUtil.showContent(
                findViewById(R.id.stateLayout),
                findViewById(R.id.refreshLayout)
        )
        // This runs after `showContent`, so an empty result ends on the empty view rather than the
        // list.
        if (!state.haveData) {
            findViewById<StateLayout>(R.id.stateLayout).showEmptyView()
        }
    }

    /**
     * Keeps the view model so each row's button can call `openPdf`.
     */
    class ReportViewHolder(val model: ReportViewModel)
        : ItemViewBinder<ReportResp.Data, Holder>() {

        override fun onBindViewHolder(holder: Holder, item: ReportResp.Data) {
            holder.name.text = item.title
            // Each text line fills a format string resource with one field of the item.
            holder.type.text = String.format(
                    holder.itemView.context.getString(R.string.report_type_format),
                    item.reportTypeText
            )
            holder.sickName.text = String.format(
                    holder.itemView.context.getString(R.string.sick_name_format),
                    item.sick_name
            )
            holder.createTime.text = String.format(
                    holder.itemView.context.getString(R.string.create_time_format),
                    item.created
            )
            holder.rightBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val currentClickTime = System.currentTimeMillis()
                    // Debounces per view through `lastClickTime`: a click at 1000 ms, then another
                    // at 1500 ms, gives 500, which is not above 800, so the second click is
                    // ignored; `Checkable` views skip the check.
                    if (currentClickTime - v.lastClickTime > 800 || v is Checkable) {
                        v.lastClickTime = currentClickTime
                        // The `!!` operators throw if the item lacks a PNG URL, PDF URL or id.
                        model.openPdf(item.pngUrl!!, item.pdfUrl!!, item.id!!)
                    }
                }
            })
        }

        /**
         * Inflates with `attachToRoot` false, because the RecyclerView attaches the row view
         * itself.
         */
        override fun onCreateViewHolder(
                inflater: LayoutInflater,
                parent: ViewGroup
        ): Holder = inflater.inflate(R.layout.item_my_report, parent, false).run { Holder(this) }

    }

    /**
     * Looks up each child view once per inflated row, so binding does no further `findViewById`
     * calls.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val reportCard: CardView = itemView.findViewById(R.id.reportCard)
        val name: TextView = itemView.findViewById(R.id.name)
        val sickName: TextView = itemView.findViewById(R.id.sick_name)
        val type: TextView = itemView.findViewById(R.id.tvType)
        val createTime: TextView = itemView.findViewById(R.id.createTime)
        val rightBtn: SuperTextView = itemView.findViewById(R.id.rightBtn)
    }
}
