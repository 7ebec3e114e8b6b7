/*
 * Searches for doctors by keyword and by department, hospital and region filters, and shows the
 * results in a paged list. Typing, picker results and refresh gestures call the shared
 * SearchDoctorViewModel, which changes its query and runs the search. The activity subscribes to
 * the model's view-state stream in initViews and renders each state in onNewState. The list
 * adapter comes from the model, and DoctorViewHolder with Holder binds each doctor row. The state
 * subscription is set up before the first search is issued.
 */
package com.caldezo.onlinemedicine.ui.search.doctor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.allen.library.SuperTextView
import com.bumptech.glide.Glide
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.ext.gone
import com.caldezo.onlinemedicine.ext.setLastClickTime
import com.caldezo.onlinemedicine.ext.visiable
import com.caldezo.onlinemedicine.model.network.bean.DoctorFilterResp
import com.caldezo.onlinemedicine.ui.consult.doctor.DoctorDetailActivity
import com.caldezo.onlinemedicine.ui.picker.PickerActivity
import com.caldezo.onlinemedicine.ui.search.searchModule
import com.caldezo.onlinemedicine.ui.widget.CircleImageView
import com.caldezo.onlinemedicine.utils.AppConfig
import com.caldezo.onlinemedicine.utils.ViewStateUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator

import kotlinx.android.synthetic.main.activity_search_doctor.*

import me.drakeet.multitype.ItemViewBinder

import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.instance

class SearchDoctorActivity : BaseActivity(), OnRefreshLoadMoreListener{

    override val layoutId: Int = R.layout.activity_search_doctor

    /**
     * Extends the parent container and adds searchModule, which is where SearchDoctorViewModel is
     * resolved from.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        extend(parentKodein)
        import(searchModule)
    }

    /**
     * Resolved by Kodein through a property delegate, so every handler in this activity talks to
     * the same model instance.
     */
    val model: SearchDoctorViewModel by instance()

    override fun initViews(savedInstanceState: Bundle?) {
        // Fires on the keyboard's editor action, such as the search key. It stores the typed
        // keyword, starts a search and shows the loading view. Returning true consumes the action.
        search.setOnEditorActionListener { v, _, _ ->
            model.changeKeyword(v.text.toString())
            model.searchDoctor()
            stateLayout.showLoadView()
            true
        }

        search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int) {
                // Only a cleared field triggers work here: the keyword is reset to empty and the
                // search reruns. Ordinary typing waits for the editor action. Unlike that path,
                // this one does not show the loading view.
                if (s == null || s.isEmpty()) {
                    model.changeKeyword("")
                    model.searchDoctor()
                }
            }

        })

        // Clicks within 800 ms of the previous one are ignored
        departmentFilter.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A view that implements Checkable passes this check on every click. Otherwise, with a
            // last click at 1000 ms, a click at 1500 ms is dropped (500 ≤ 800) and one at 1900 ms
            // opens the picker.
            if (currentTimeMillis - departmentFilter.getLastClickTime() > 800L || departmentFilter is Checkable) {
                departmentFilter.setLastClickTime(currentTimeMillis)
                // Only the department picker gets the extra -1 argument. Each picker is opened for
                // a result that is handled in onActivityResult.
                PickerActivity.start(this@SearchDoctorActivity, DEPARTMENT_PICK_REQUEST, -1)
            }
        }

        hospitalFilter.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - hospitalFilter.getLastClickTime() > 800L || hospitalFilter is Checkable) {
                hospitalFilter.setLastClickTime(currentTimeMillis)
                PickerActivity.start(this@SearchDoctorActivity, HOSPITAL_PICK_REQUEST)
            }
        }

        regionFilter.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - regionFilter.getLastClickTime() > 800L || regionFilter is Checkable) {
                regionFilter.setLastClickTime(currentTimeMillis)
                PickerActivity.start(this@SearchDoctorActivity, REGION_PICK_REQUEST)
            }
        }

        clearFilter.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clearFilter.getLastClickTime() > 800L || clearFilter is Checkable) {
                clearFilter.setLastClickTime(currentTimeMillis)
                // Every filter is reset through the model; the screen updates from the state the
                // model emits.
                model.clearFilter()
            }
        }

        // This activity handles both pull-to-refresh and load-more, which route to refresh and
        // searchDoctor on the model.
        refreshLayout.setOnRefreshLoadMoreListener(this)

        doctorList.layoutManager = LinearLayoutManager(this@SearchDoctorActivity)
        doctorList.itemAnimator = FadeInUpAnimator()
        // The model owns the adapter and its data, so paging and filtering change the list without
        // the activity touching the items.
        doctorList.adapter = model.adapter()

        // AutoDispose ties the subscription to the activity lifecycle, so it is disposed without a
        // manual unsubscribe.
        model.observeViewState()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe { state ->
                onNewState(state) }


        // A stored region from AppConfig is applied as the starting filter only when it has both a
        // non-negative id and a name. Exactly one of the two calls runs.
        if (AppConfig.regionId >= 0 &&
            AppConfig.regionName != null) {
            model.changeRegion(AppConfig.regionId, AppConfig.regionName)
        }else {
            model.searchDoctor()
        }

    }

    companion object {
        const val DEPARTMENT_PICK_REQUEST = PickerActivity.DEPARTMENT_PICKER_CODE
        const val HOSPITAL_PICK_REQUEST = PickerActivity.HOSPITAL_PICKER_CODE
        const val REGION_PICK_REQUEST = PickerActivity.CITY_PICKER_CODE
    }

    /**
     * Load-more reuses searchDoctor, so the model decides which page comes next.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        model.searchDoctor()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        model.refresh()
    }

    /**
     * The filter bar is updated before the early returns, so it stays current even while loading
     * or on error. The bar is hidden when filter text is disabled, null or empty.
     */
    private fun onNewState(state: SearchDoctorViewState) {

        if (state.showFilterText) {
            if (state.filterText.isNullOrEmpty()) {
                filterLayout.gone()
            } else {
                filterLayout.visiable()
                filterTv.text = state.filterText
            }
        }else {
            filterLayout.gone()
        }

        // showError returns true when it has rendered an error for the given page, and the rest of
        // the rendering is then skipped.
        if (ViewStateUtil.showError(state.error, stateLayout, refreshLayout, state.currentPage)) return

        if (state.isLoading) return

        ViewStateUtil.showContent(stateLayout, refreshLayout)

        // The empty view appears only on page 1. For example, an empty page 2 keeps the rows
        // already loaded and shows content.
        if (state.currentPage == 1 && state.newData?.data.isNullOrEmpty()) {
            stateLayout.showEmptyView()
        }


    }

    /**
     * Only RESULT_OK results are applied, so cancelling a picker leaves every filter as it was. An
     * id of -1 (the default when the extra is absent) clears that filter by passing a null id and
     * name. If data is null, the id is already null and the same clearing happens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                DEPARTMENT_PICK_REQUEST ->
                {
                    var name: String? = data?.getStringExtra("name")
                    var id: Int? = data?.getIntExtra("id", -1)
                    if (id == -1) {
                        id = null
                        name = null
                    }
                    model.changeDepartment(id, name)
                }
                HOSPITAL_PICK_REQUEST -> {
                    var name: String? = data?.getStringExtra("name")
                    var id: Int? = data?.getIntExtra("id", -1)
                    if (id == -1) {
                        id = null
                        name = null
                    }
                    model.changeHospital(id, name)
                }
                REGION_PICK_REQUEST -> {
                    // The region picker returns its values under different keys from the other two
                    // pickers.
                    var name: String? = data?.getStringExtra("regionName")
                    var id: Int? = data?.getIntExtra("regionId", -1)
                    if (id == -1) {
                        id = null
                        name = null
                    }
                    model.changeRegion(id, name)
                }

            }
        }
    }

    /**
     * Binds DoctorFilterResp.Data items to item_doctor_info rows. An isOnline of 0 shows a grey
     * "offline" label and a "book now" button. Any other value shows a green "online" label and a
     * text-and-image consultation button. Both buttons open the doctor's detail screen.
     */
    class DoctorViewHolder : ItemViewBinder<DoctorFilterResp.Data, Holder>(){
        override fun onBindViewHolder(holder: Holder, item: DoctorFilterResp.Data) {
            holder.itemView.run {
                Glide.with(context)
                    .load(item.avatar)
                    .placeholder(R.drawable.my_content_headp_n)
                    .into(holder.avatar)

                holder.doctorName.text = item.name

                val isOnline = item.isOnline
                if (isOnline == 0) {
                    holder.apply {
                        onlineState.text ="离线"
                        onlineState.setTextColor(ContextCompat.getColor(context, R.color.color_grey_ababab))
                        rightBtn.setCenterString("立即预约")
                    }
                } else {
                    holder.apply {
                        onlineState.text = "在线"
                        onlineState.setTextColor(ContextCompat.getColor(context, R.color.color_green_01d9ae))
                        rightBtn.setCenterString("图文问诊")
                    }
                }

                // Clicks within 800 ms of the previous one are ignored
                holder.rightBtn.setOnClickListener {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - holder.rightBtn.getLastClickTime() > 800L || holder.rightBtn is Checkable) {
                        holder.rightBtn.setLastClickTime(currentTimeMillis)
                        val bundle = Bundle()
                        // The detail screen receives the doctor id under "id". The !! throws at
                        // click time if the item has no id.
                        bundle.putInt("id", item.id!!)
                        go2Activity(DoctorDetailActivity::class.java, bundle)
                    }
                }

                holder.professionalName.text = item.levelText
                holder.goodAt.text = String
                    .format(context.getString(R.string.good_at_format, item.department))
                // A null or empty intro is replaced with the "no introduction yet" placeholder
                // text.
                holder.introduce.text =
                    if (item.intro.isNullOrEmpty()) "暂无介绍" else item.intro
            }
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
            return Holder(inflater.inflate(R.layout.item_doctor_info, parent, false))
        }

    }



    /**
     * Looks up each row's subviews once per inflated row, so rebinding reuses them without
     * searching the view tree again.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val avatar: CircleImageView = itemView.findViewById(R.id.avatar)
        val doctorName: TextView = itemView.findViewById(R.id.doctorName)
        val rightBtn: SuperTextView = itemView.findViewById(R.id.rightBtn)
        val onlineState: TextView = itemView.findViewById(R.id.onlineState)
        val professionalName: TextView = itemView.findViewById(R.id.professionalName)
        val goodAt: TextView = itemView.findViewById(R.id.tvGoodAt)
        val introduce: TextView = itemView.findViewById(R.id.introduce)
    }

}
