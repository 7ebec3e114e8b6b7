/*
 * Shows the user's case records in a paged, pull-to-refresh list and, when opened in select mode,
 * hands the tapped case back to the caller. MyCasesActivity resolves a CaseViewModel from a Kodein
 * container built on the parent container plus userModule. It gives the model's adapter and
 * dataList to the RecyclerView and renders each CaseListViewState the model emits. Resume and
 * pull-to-refresh call refresh, and load-more calls fetchCaseList. CaseViewHolder fills a Holder
 * from each CaseResp.Data and wires its card and button clicks, each behind an 800 ms repeat-click
 * guard.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ext.visiable
import com.caldezo.onlinemedicine.model.network.bean.CaseResp
import com.caldezo.onlinemedicine.ui.user.report.MyReportActivity
import com.caldezo.onlinemedicine.ui.user.userModule
import com.caldezo.onlinemedicine.utils.ViewStateUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator

import kotlinx.android.synthetic.main.activity_my_cases.*

import me.drakeet.multitype.ItemViewBinder

import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.instance

class MyCasesActivity : BaseActivity(), OnRefreshLoadMoreListener {

    /**
     * Built lazily on first use, so userModule's bindings sit on top of everything the parent
     * container provides.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        extend(parentKodein)
        import(userModule)
    }

    override val layoutId: Int = R.layout.activity_my_cases

    /**
     * Resolved from kodein on first access, which happens in onResume or initViews.
     */
    private val model: CaseViewModel by instance()

    companion object {
        // Only this request code makes start put "selectMode" in the intent; start never puts
        // "showLeftButton", so the left button is shown only when an intent built elsewhere sets
        // it.
        const val SELECT_MODE_CODE = 147
        fun start(activity: AppCompatActivity, code: Int) {
            val intent = Intent(activity, MyCasesActivity::class.java)
            when(code){
                SELECT_MODE_CODE -> {
                    intent.putExtra("selectMode",true)
                }
            }
            // The caller gets the result back under the same code; in select mode that result
            // carries the chosen case's "name" and "id".
            activity.startActivityForResult(intent, code)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so edits made in EditCasesActivity show up when the user
        // returns here.
        model.refresh()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        toolBar.setTitle("我的病历")
        setSupportActionBar(toolBar)
        refreshLayout.setOnRefreshLoadMoreListener(this)

        casesList.layoutManager = LinearLayoutManager(this)
        casesList.itemAnimator = FadeInUpAnimator()
        casesList.adapter = model.adapter()
        model.adapter().apply {
            register(
                CaseResp.Data::class.java,
                CaseViewHolder(
                    if (intent.getBooleanExtra("selectMode",false)){
                        // Passing the activity makes each card click set a result and finish; with
                        // null, cards get no click listener.
                        this@MyCasesActivity
                    }else{
                        null
                    },
                    intent.getBooleanExtra("showLeftButton",false))
            )
            // The adapter is given the model's own list object, so later loads by the model fill
            // this same list.
            items = model.dataList
        }
        // AutoDispose ends the subscription at the lifecycle event matching the one where it was
        // made, so states stop arriving once the screen is gone.
        model.observeListViewState().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(this::onNewState)
        // Stays on the loading view until onNewState shows content, empty or error.
        stateLayout.showLoadView()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        model.fetchCaseList()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        model.refresh()
    }

    /**
     * The checks run in order: errors first, then loading states are skipped, and only settled
     * states show content.
     */
    private fun onNewState(state: CaseListViewState) {
        if (
            ViewStateUtil.showError(
                state.error, stateLayout, state.currentPage
            )
        ) {
            return
        }
        if (state.loading) {
            return
        }

        ViewStateUtil.showContent(stateLayout, refreshLayout)
        // The empty view is used only for an empty first page; for example, an empty page 3 keeps
        // the rows already loaded.
        if (!state.isListNotEmpty && state.currentPage == 1) {
            stateLayout.showEmptyView()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Item id 1 is the value onOptionsItemSelected matches to open the type picker.
        menu?.add(1, 1, 1, "添加")?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            1 -> {
                AlertDialog.Builder(this)
                    .setTitle("请选择问诊类型")
                    .setItems(arrayOf("眼底筛查", "其他问诊"), object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // The dialog has two entries, so index 0 gives "eye" and index 1 gives
                            // "other".
                            val type = when (i) {
                                0 -> {
                                    "eye"
                                }
                                1 -> {
                                    "other"
                                }
                                else -> {
                                    ""
                                }
                            }
                            // Only a "type" is sent, so EditCasesActivity gets no "id" here,
                            // unlike the row's right button.
                            this@MyCasesActivity.go2Activity(EditCasesActivity::class.java, Bundle().apply {
                                putString("type", type)
                            })
                        }
                    })
                    .create()
                    .show()
                // Returning true marks the tap as handled, so the superclass never sees it.
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Binds one case per row; a non-null activity turns on select-on-tap, and showLeftButton turns
     * on the report button.
     */
    class CaseViewHolder(val activity: Activity? = null,private val showLeftButton:Boolean) :
        ItemViewBinder<CaseResp.Data, Holder>() {
        override fun onBindViewHolder(holder: Holder, item: CaseResp.Data) {
            holder.name.text = item.name
            holder.type.text =
                holder.itemView.context.getString(R.string.cases_type_format)
                    .format(item.type_id_text)
            holder.num.text =
                holder.itemView.context.getString(R.string.cases_num_format).format(item.case_number)
            holder.num.text =
                holder.itemView.context.getString(R.string.cases_num_format).format(item.case_number)

            // A null or empty description is shown as "无" instead of a blank.
            holder.describe_text.text =
                holder.itemView.context.getString(R.string.describe_format).format(
                    if (item.describe_text.isNullOrEmpty()) "无" else item.describe_text)
            holder.departmentName.text =
                holder.itemView.context.getString(R.string.department_name_format).format(item.departmentName)
            holder.age.text = holder.itemView.context.getString(R.string.age_format).format(item.age)
            holder.createTime.text = holder.itemView.context.getString(R.string.create_time_format)
                .format(item.created)
            holder.modifyTime.text = holder.itemView.context.getString(R.string.modify_time_format)
                .format(item.modified)
            if (activity != null){
                holder.caseCard.setOnClickListener {
                    // ignore repeated clicks within 800 ms
                    val currentTimeMillis = System.currentTimeMillis()
                    // For example, a tap at 1000 ms stores 1000; a tap at 1500 ms (500 ms later)
                    // is ignored, and one at 1900 ms (900 ms later) goes through. Checkable views
                    // skip the time check.
                    if (currentTimeMillis - it.lastClickTime > 800 || it is Checkable) {
                        it.lastClickTime = currentTimeMillis
                        val intent = Intent()
                        intent.putExtra("name",item.name)
                        intent.putExtra("id",item.id)
                        // Sets the result before finishing, so the starter of start receives the
                        // case's name and id.
                        activity.setResult(Activity.RESULT_OK,intent)
                        activity.finish()
                    }
                }
            }
            if (showLeftButton){
                // The button is made visible only here and is never hidden for rows without the
                // flag.
                holder.leftBtn.visiable()
                holder.leftBtn.setOnClickListener{
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - it.lastClickTime > 800 || it is Checkable) {
                        it.lastClickTime = currentTimeMillis
                        go2Activity(MyReportActivity::class.java, Bundle().apply {
                            // Non-null assertion: a case with a null id throws when this button is
                            // tapped.
                            putInt("id", item.id!!)
                        })
                    }
                }
            }
            // Always wired, so any row can open EditCasesActivity for that case's id.
            holder.rightBtn.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - it.lastClickTime > 800 || it is Checkable) {
                    it.lastClickTime = currentTimeMillis
                    go2Activity(EditCasesActivity::class.java, Bundle().apply {
                        putInt("id", item.id!!)
                    })
                }
            }

        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
            return Holder(
                inflater.inflate(
                    R.layout.item_my_case, parent, false
                )
            )
        }
    }

    /**
     * Looks up each row view once per inflated layout, so rebinding reuses these references.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val caseCard: CardView = itemView.findViewById(R.id.caseCard)
        val type: TextView = itemView.findViewById(R.id.type_text)
        val describe_text: TextView = itemView.findViewById(R.id.describe_text)
        val name: TextView = itemView.findViewById(R.id.name)
        /**
         * num is filled with the case number, formatted by cases_num_format.
         */
        val num: TextView = itemView.findViewById(R.id.caseId)
        val departmentName: TextView = itemView.findViewById(R.id.departmentName)
        val age: TextView = itemView.findViewById(R.id.age)
        val createTime: TextView = itemView.findViewById(R.id.createTime)
        val modifyTime: TextView = itemView.findViewById(R.id.modifyTime)
        val leftBtn: SuperTextView = itemView.findViewById(R.id.leftBtn)
        val rightBtn: SuperTextView = itemView.findViewById(R.id.rightBtn)
    }
}
