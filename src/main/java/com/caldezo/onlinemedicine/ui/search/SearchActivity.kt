/*
 * Runs a search screen. Submitting the edit text's editor action shows the loading view and asks
 * the view model to search, and the model's view-state stream later feeds onNewState. Each state
 * either shows an error, leaves loading in place, or fills three vertical lists (experts,
 * departments, doctors) from one result object. Department results are wrapped in a single
 * DepartmentItem row that holds a horizontal nested list of department cards. Doctor and expert
 * rows share one layout and open the doctor detail screen with the item id, behind an 800 ms click
 * debounce.
 */
package com.caldezo.onlinemedicine.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivabex.reimu.view.widget.StateLayout
import com.bumptech.glide.Glide
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.ext.gone
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.ext.visiable
import com.caldezo.onlinemedicine.model.common.DepartmentItem
import com.caldezo.onlinemedicine.model.network.bean.SearchResultResp
import com.caldezo.onlinemedicine.ui.consult.doctor.DoctorDetailActivity
import com.caldezo.onlinemedicine.ui.widget.CircleImageView
import com.caldezo.onlinemedicine.utils.ViewStateUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_search.*
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.instance

class SearchActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_search

    /**
     * The container extends the parent scope and adds searchModule, so `model` below can be
     * resolved from this activity's bindings.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        extend(parentKodein)
        import(searchModule)
    }

    /**
     * Kodein's `by instance()` resolves lazily on first access, which happens in initViews after
     * kodein is set up.
     */
    private val model: SearchViewModel by instance()

    /**
     * Each adapter is given its list once in initViews, so onNewState changes these lists in place
     * and then notifies the matching adapter.
     */
    private val expertAdapter: MultiTypeAdapter = MultiTypeAdapter()
    private val expertDataList: MutableList<SearchResultResp.Expert> = ArrayList()

    private val departmentAdapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Holds at most one DepartmentItem, because onNewState clears it and adds a single wrapper
     * around all department results.
     */
    private val departmentDataList: MutableList<DepartmentItem> = ArrayList()

    private val doctorAdapter: MultiTypeAdapter = MultiTypeAdapter()
    private val doctorDataList: MutableList<SearchResultResp.Doctor> = ArrayList()

    override fun initViews(savedInstanceState: Bundle?) {
        // Any editor action, not only a search action, starts a search with the current text, even
        // if it is empty. Returning true marks the action as consumed.
        findViewById<AppCompatEditText>(R.id.etSearch).setOnEditorActionListener { v, actionId, event ->
            val keyword = v.text.toString()
            // The loading view is shown before the request, and a later state from the stream
            // replaces it.
            findViewById<StateLayout>(R.id.stateLayout).showLoadView()
            model.search(keyword)
            true
        }

        expertAdapter.register(SearchResultResp.Expert::class.java, ExpertViewHolder())
        expertAdapter.items = expertDataList
        findViewById<RecyclerView>(R.id.expertList).run {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = expertAdapter
        }

        departmentAdapter.register(DepartmentItem::class.java, DepartmentViewHolder())
        departmentAdapter.items = departmentDataList
        findViewById<RecyclerView>(R.id.departmentList).run {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = departmentAdapter
        }

        doctorAdapter.register(SearchResultResp.Doctor::class.java, DoctorViewHolder())
        doctorAdapter.items = doctorDataList
        findViewById<RecyclerView>(R.id.doctorList).run {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = doctorAdapter
        }

        // AutoDispose ties the subscription to this activity's lifecycle, so states stop arriving
        // once the matching end event is reached.
        model.observeViewState()
            .`as`(AutoDispose.autoDisposable<SearchViewState>(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(::onNewState)

        // The prompt is visible until the first search produces a state.
        findViewById<StateLayout>(R.id.stateLayout).showEmptyView("快搜索试试吧")
    }

    private fun onNewState(state: SearchViewState) {
        // A true result from showError ends handling here, and the lists keep the rows of the
        // previous search.
        if (ViewStateUtil.showError(state.error, stateLayout, state.currentPage)) return
        // While loading, the loading view started by the editor action stays up.
        if (state.isLoading) {
            return
        }
        // Content is shown first. The empty-result branches below replace it with the empty view.
        ViewStateUtil.showContent(stateLayout, null)
        if (state.newData != null) {
            /**
             * 为空判断，如果全部为空
             * 则显示空状态布局，展示相应的提示信息
             * 如果只要一个数据不为空则合理显示其它数据
             */
            if (state.newData.expert.isNullOrEmpty()
                && state.newData.department.isNullOrEmpty()
                && state.newData.doctor.isNullOrEmpty()
            ) {
                // The message embeds the text currently in the search box. It is shown both in the
                // empty view and as a toast.
                val text = "未搜索到与‘${etSearch.text}'相关的数据"
                stateLayout.showEmptyView(text)
                toast(text)
                return
            }
            // After the all-empty check, at least one section is non-empty. Each section is then
            // handled on its own; an empty one hides its title and drops the rows of the last search.
            if (state.newData.expert.isNullOrEmpty()) {
                expertTitle.gone()
                expertDataList.clear()
                expertAdapter.notifyDataSetChanged()
            } else {
                expertTitle.visiable()
                expertDataList.clear()
                // Because isNullOrEmpty returned false, the list is non-null here and the !!
                // holds.
                expertDataList.addAll(state.newData.expert!!)
                expertAdapter.notifyDataSetChanged()
            }
            if (state.newData.department.isNullOrEmpty()) {
                departmentTitle.gone()
                departmentDataList.clear()
                departmentAdapter.notifyDataSetChanged()
            } else {
                departmentTitle.visiable()
                departmentDataList.clear()
                // The whole department list becomes one row, so departmentList shows a single row
                // that scrolls its cards horizontally.
                departmentDataList.add(DepartmentItem(state.newData.department))
                departmentAdapter.notifyDataSetChanged()
            }
            if (state.newData.doctor.isNullOrEmpty()) {
                doctorTitle.gone()
                doctorDataList.clear()
                doctorAdapter.notifyDataSetChanged()
            } else {
                doctorTitle.visiable()
                doctorDataList.clear()
                doctorDataList.addAll(state.newData.doctor!!)
                doctorAdapter.notifyDataSetChanged()
            }
        } else {
            // A state with no data at all shows the same empty message as an all-empty result, but
            // without a toast.
            val text = "未搜索到与‘${etSearch.text}'相关的数据"
            stateLayout.showEmptyView(text)
        }
    }

    /**
     * Binds one doctor search result into a card that shows the avatar, a formatted info line and
     * the hospital, and opens that doctor's detail page on tap.
     */
    class DoctorViewHolder : ItemViewBinder<SearchResultResp.Doctor, Holder>() {

        override fun onBindViewHolder(holder: Holder, item: SearchResultResp.Doctor) {
            Glide.with(holder.itemView.context)
                .load(item.avatar)
                .placeholder(R.drawable.my_content_headp_n)
                .into(holder.avatar)
            // A null or empty name, title or hospital is replaced by a fixed fallback string, so
            // the format call below never gets null for those fields.
            val name = if (item.name.isNullOrEmpty()) "未知姓名" else item.name
            val professionalName =
                if (item.professionalName.isNullOrEmpty()) "暂无职称" else item.professionalName
            val hospital: String = if (item.hospital.isNullOrEmpty()) {
                "未知"
            } else {
                item.hospital!!
            }
            val department = ""
            // The format string takes three arguments in this order: name, professional title and
            // department.
            holder.doctorInfo.text = String.format(
                holder.itemView.context.getString(R.string.doctor_simple_info_format),
                name,
                professionalName,
                department
            )
            holder.hospitalName.text = hospital
            holder.cardView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // Clicks within 800 ms of the last accepted one are dropped. For example, last
                // click at 1000 and a new one at 1500 gives a gap of 500, so it is ignored, while
                // a click at 1900 gives 900, so it goes through. Checkable views skip this window.
                if (currentTimeMillis - it.lastClickTime > 800 || it is Checkable) {
                    it.lastClickTime = currentTimeMillis
                    val bundle = Bundle()
                    // The detail screen receives the doctor id under the key "id". A null id
                    // throws here.
                    bundle.putInt("id", item.id!!)
                    go2Activity(DoctorDetailActivity::class.java, bundle)
                }
            }
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
            val itemView = inflater.inflate(R.layout.item_doctor_simple_info, parent, false)
            return Holder(itemView)
        }

    }

    /**
     * Looks up the card's views once per inflated row so binding does not repeat findViewById.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: CardView = itemView.findViewById(R.id.cardView)
        val avatar: CircleImageView = itemView.findViewById(R.id.avatar)
        val doctorInfo: TextView = itemView.findViewById(R.id.doctorInfo)
        val hospitalName: TextView = itemView.findViewById(R.id.hospital)
    }

    /**
     * Binds the single DepartmentItem row by filling its nested horizontal list with department
     * cards.
     */
    class DepartmentViewHolder :
        ItemViewBinder<DepartmentItem, DepartmentHolder>() {

        override fun onBindViewHolder(holder: DepartmentHolder, item: DepartmentItem) {
            // The cast relies on onCreateViewHolder having installed a MultiTypeAdapter on this
            // list.
            val adapter = holder.list.adapter as MultiTypeAdapter
            adapter.register(
                SearchResultResp.Department::class.java,
                DepartmentCardViewHolder()
            )
            // The nested adapter shows the wrapped department list directly, and its dataList must
            // be non-null.
            adapter.items = item.dataList!!
            adapter.notifyDataSetChanged()
        }

        /**
         * Each new holder gets its own horizontal layout manager and adapter, which
         * onBindViewHolder later fills.
         */
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DepartmentHolder {
            val itemView = inflater.inflate(R.layout.item_department, parent, false)
            val holder = DepartmentHolder(itemView)
            val adapter = MultiTypeAdapter()
            holder.list.run {
                layoutManager =
                    LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
                this.adapter = adapter
            }
            return holder
        }

    }

    class DepartmentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val list: RecyclerView = itemView.findViewById(R.id.departmentCardList)
    }

    class DepartmentCardViewHolder :
        ItemViewBinder<SearchResultResp.Department, DepartmentCardHolder>() {

        override fun onBindViewHolder(
            holder: DepartmentCardHolder,
            item: SearchResultResp.Department
        ) {
            // An empty or missing department name falls back to a fixed label.
            val department: String = when {
                item.name.isNullOrEmpty() -> {
                    "仙草堂"
                }
                else -> {
                    item.name!!
                }
            }
            holder.departmentName.text = department
            // Uses the same 800 ms debounce as the doctor and expert cards.
            holder.cardView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - it.lastClickTime > 800 || it is Checkable) {
                    it.lastClickTime = currentTimeMillis
                    /**
                     *点击科室
                     */
                }
            }
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DepartmentCardHolder {
            val itemView = inflater.inflate(R.layout.item_department_card, parent, false)
            return DepartmentCardHolder(itemView)
        }

    }

    class DepartmentCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: CardView = itemView.findViewById(R.id.departmentCard)
        val departmentName: TextView = itemView.findViewById(R.id.departmentName)
    }

    /**
     * Binds expert results the same way as DoctorViewHolder, including the fallbacks and the tap
     * that opens the doctor detail screen by id.
     */
    class ExpertViewHolder :
        ItemViewBinder<SearchResultResp.Expert, ExpertHolder>() {

        override fun onBindViewHolder(holder: ExpertHolder, item: SearchResultResp.Expert) {
            Glide.with(holder.itemView.context)
                .load(item.avatar)
                .placeholder(R.drawable.my_content_headp_n)
                .into(holder.avatar)
            val name = if (item.name.isNullOrEmpty()) "未知姓名" else item.name
            val professionalName =
                if (item.professionalName.isNullOrEmpty()) "暂无职称" else item.professionalName
            val hospital: String =
                if (item.hospital.isNullOrEmpty()) "未知" else item.hospital!!
            val department = ""
            holder.doctorInfo.text = String.format(
                holder.itemView.context.getString(R.string.doctor_simple_info_format),
                name,
                professionalName,
                department
            )
            holder.hospitalName.text = hospital
            holder.cardView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - it.lastClickTime > 800 || it is Checkable) {
                    it.lastClickTime = currentTimeMillis
                    /**
                     * 点击专家
                     */
                    val bundle = Bundle()
                    // Experts open the same detail screen as doctors, keyed by their own id.
                    bundle.putInt("id", item.id!!)
                    go2Activity(DoctorDetailActivity::class.java, bundle)
                }
            }
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ExpertHolder {
            // Reuses the doctor row layout. ExpertHolder looks up the same view ids as Holder.
            val itemView = inflater.inflate(R.layout.item_doctor_simple_info, parent, false)
            return ExpertHolder(itemView)
        }

    }

    /**
     * Has the same fields as Holder but is a separate type, so the expert binder has its own
     * holder class.
     */
    class ExpertHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: CardView = itemView.findViewById(R.id.cardView)
        val avatar: CircleImageView = itemView.findViewById(R.id.avatar)
        val doctorInfo: TextView = itemView.findViewById(R.id.doctorInfo)
        val hospitalName: TextView = itemView.findViewById(R.id.hospital)
    }

}
