/*
 * Runs a paged doctor search. The filter and keyword setters store the query fields. Each filter
 * change rebuilds a summary text, emits it in the view state and restarts from page one.
 * searchDoctor fetches currentPage, appends any non-empty result to the list the adapter shows,
 * and then advances the page. Every request step is copied into a BehaviorSubject that the view
 * observes read-only.
 */
package com.caldezo.onlinemedicine.ui.search.doctor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.bean.DoctorFilterResp
import com.caldezo.onlinemedicine.ui.search.SearchRepo
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import me.drakeet.multitype.MultiTypeAdapter

class SearchDoctorViewModel(private val repo: SearchRepo) : BaseViewModel() {

    /**
     * Starts with a default state, so requireValue and copy always have a base value.
     */
    private val viewStateSubject = BehaviorSubject.createDefault(SearchDoctorViewState())
    private val dataAdapter = MultiTypeAdapter()
    private var currentPage: Int = 1
    private val dataList = mutableListOf<DoctorFilterResp.Data>()
    private var searchTask: Disposable? = null

    init {
        dataAdapter.register(DoctorFilterResp.Data::class.java, SearchDoctorActivity.DoctorViewHolder())
        // The adapter shows this same list object, so the screen updates when dataList is changed
        // and notifyDataSetChanged is called.
        dataAdapter.items = dataList
    }

    fun observeViewState(): Observable<SearchDoctorViewState> = viewStateSubject.hide()
    fun adapter(): MultiTypeAdapter = dataAdapter

    private var keyword: String? = null
    // 地区属性
    private var regionId: Int? = null
    private var regionName: String? = null
    // 医院属性
    var hospitalId: Int? = null
        private set
    private var hospitalName: String? = null
    // 科室属性
    private var departmentId: Int? = null
    private var departmentName: String? = null

    // Current state of the subject; it is always created with a default value
    private inline fun <reified T : Any> BehaviorSubject<T>.requireValue(): T =
        value ?: throw NullPointerException("BehaviorSubject<${T::class.java}> not contain value.")

    /**
     * Clears region, hospital and department but keeps the keyword. Through refreshFilterText it
     * then emits an empty filter text and starts a new search.
     */
    fun clearFilter() {
        regionId = null
        regionName = null
        hospitalName = null
        hospitalId = null
        departmentName = null
        departmentId = null
        refreshFilterText()
    }

    /**
     * Resets paging and empties the list without searching, so the caller must follow with
     * searchDoctor or refresh to load results.
     */
    fun changeKeyword(keyword: String) {
        this.keyword = keyword
        currentPage = 1
        dataList.clear()
        dataAdapter.notifyDataSetChanged()

    }

    fun changeRegion(regionId: Int?, regionName: String?) {
        // A null or negative id, or an empty name, is ignored: the old region stays and no search
        // runs. The hospital and department setters accept null instead, which clears them.
        if (regionId == null || regionId < 0 || regionName.isNullOrEmpty())
            return
        this.regionId = regionId
        this.regionName = regionName
        refreshFilterText()
    }

    fun changeHospital(hospitalId: Int?, hospitalName: String?) {
        this.hospitalId = hospitalId
        this.hospitalName = hospitalName
        refreshFilterText()
    }

    fun changeDepartment(departmentId: Int?, departmentName: String?) {
        this.departmentId = departmentId
        this.departmentName = departmentName
        refreshFilterText()
    }

    /**
     * Joins the non-empty names with commas in region, hospital, department order and adds a
     * prefix. For example, region A and department C give the prefix plus A,C. With no names set,
     * the text is empty, yet showFilterText is still true. It ends with refresh, so any filter
     * change reloads page one.
     */
    private fun refreshFilterText() {
        var text = ""
        if (!regionName.isNullOrEmpty()) {
            text += regionName
        }
        if (!hospitalName.isNullOrEmpty()) {
            text += if (text.isEmpty()) hospitalName else ",$hospitalName"
        }

        if (!departmentName.isNullOrEmpty()) {
            text += if (text.isEmpty()) departmentName else ",$departmentName"
        }

        viewStateSubject.requireValue().copy(
            showFilterText = true,
            filterText = if (text.isEmpty()) text else "当前筛选条件: $text"
        ).also { viewStateSubject.onNext(it) }
        refresh()
    }

    /**
     * The page and list are reset before searchDoctor reads currentPage, so results start over
     * instead of being appended.
     */
    fun refresh() {
        currentPage = 1
        dataList.clear()
        dataAdapter.notifyDataSetChanged()
        searchDoctor()
    }

    fun searchDoctor() {
        // A search still running is dropped when a newer one starts, so its page is not added to
        // the new list.
        searchTask?.dispose()
        searchTask = repo.getDoctorList(keyword, regionId, hospitalId, departmentId, currentPage)
            .dataConvert()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { result ->
                when (result) {
                    is Result.Idle -> {
                        viewStateSubject.requireValue()
                            .copy(isLoading = true, error = null, currentPage = currentPage, newData = null)
                            .also { viewStateSubject.onNext(it) }
                    }
                    is Result.Loading -> {
                        viewStateSubject.requireValue()
                            .copy(isLoading = true, error = null, currentPage = currentPage, newData = null)
                            .also { viewStateSubject.onNext(it) }
                    }
                    is Result.Success -> {
                        val value = viewStateSubject.requireValue()
                        // Example: page 1 returns 10 doctors, they are appended and currentPage
                        // becomes 2. If page 2 then comes back empty, the list and currentPage
                        // stay the same and a toast is shown. An empty first page shows no toast.
                        if (!result.data.data.isNullOrEmpty()) {
                            dataList.addAll(result.data.data!!)
                            dataAdapter.notifyDataSetChanged()
                            currentPage += 1
                        } else if (currentPage != 1 && dataList.size != 0) {
                            toast("没有更多数据了")
                        }
                        // The emitted currentPage is the next page to load, not the page just
                        // received.
                        value.copy(isLoading = false, error = null, currentPage = currentPage, newData = result.data)
                            .also { viewStateSubject.onNext(it) }
                    }
                    is Result.Failure -> {
                        // The list and currentPage are kept, so calling searchDoctor again retries
                        // the same page.
                        viewStateSubject.requireValue()
                            .copy(isLoading = false, error = result.error, currentPage = currentPage, newData = null)
                            .also { viewStateSubject.onNext(it) }
                    }
                    else -> {
                    }
                }
            }
    }


    class Factory(private val searchRepo: SearchRepo) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return SearchDoctorViewModel(searchRepo) as T
        }
    }

}
