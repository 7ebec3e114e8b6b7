/*
 * Loads home-screen data from HomeRepo. Banner data is returned as an auto-disposing stream for
 * the caller to subscribe to. Doctor-list and region results are subscribed here and posted to
 * hotDoctorListState and regionState. getRegion stores the city in AppConfig, and fetchDoctorList
 * reads AppConfig.regionId on every call, so a list fetched after regionState fires uses the new
 * region. AutoDispose ties every subscription to this ViewModel's lifecycle.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.home

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.model.network.bean.AdResp
import com.caldezo.onlinemedicine.utils.AppConfig
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.disposables.Disposable

class HomeViewModel(private val homeRepo: HomeRepo) : BaseViewModel() {

    /**
     * Set to 1 once a region lookup finishes, whether it succeeded or failed; the value itself
     * carries no result.
     */
    var regionState = MutableLiveData<Int>()
    /**
     * Each emission is a new state with isLoading false and either an error or that page's
     * doctors.
     */
    var hotDoctorListState = MutableLiveData<HomeViewState>()
    private var doctorListTask: Disposable? = null

    /**
     * 获取轮播图数据
     */
    fun fetchBannerData(): ObservableSubscribeProxy<Result<List<AdResp>>> =
        homeRepo.getBannerData().dataConvert().`as`(AutoDispose.autoDisposable(this))

    /**
     * 获取热门列表医生数据
     */
    fun fetchDoctorList(page: Int) {
        // A fetch still running is dropped when a newer one starts, so a region reload's page 1
        // is not joined by an older page 1.
        doctorListTask?.dispose()
        doctorListTask = when {
            // Only a positive regionId picks the region-scoped query; 0 or below falls back to the
            // unscoped list.
            AppConfig.regionId > 0 -> homeRepo.getDoctorList(page, AppConfig.regionId)
            else -> homeRepo.getDoctorList(page)
        }.dataConvert().`as`(AutoDispose.autoDisposable(this)).subscribe { result ->
            when (result) {
                is Result.Failure -> hotDoctorListState.value = HomeViewState(
                    isLoading = false,
                    error = Throwable("获取热门医生列表失败")
                )
                is Result.Success -> hotDoctorListState.value = HomeViewState(isLoading = false, newData = result.data.data)
            }
        }
    }

    fun getRegion(location: Location?) {
        homeRepo.getRegionInfo(location!!.latitude.toString(), location.longitude.toString())
            .dataConvert().`as`(AutoDispose.autoDisposable(this)).subscribe { result ->
                if (result is Result.Success) {
                    val regionNow = result.data
                    val cityId = regionNow.nowCityId
                    val cityName = regionNow.nowCity
                    // The name and the id must both be present; a partial answer leaves the
                    // previous region in AppConfig.
                    if (cityName != null && cityId != null) {
                        AppConfig.regionName = cityName
                        AppConfig.regionId = cityId
                    }
                }
                if (result is Result.Success || result is Result.Failure) regionState.value = 1
            }
    }

    /**
     * Needed because HomeViewModel takes a constructor argument; it returns a HomeViewModel
     * whatever modelClass is requested, hence the unchecked cast.
     */
    class Factory(private val homeRepo: HomeRepo) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return HomeViewModel(homeRepo) as T
        }
    }
}
