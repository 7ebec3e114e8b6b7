/*
 * Holds the city picker's data and loads it through CityRepo. Hot cities and the full city list
 * are fetched into lists behind two MultiTypeAdapters, and a location lookup stores the current
 * region in AppConfig. Each request is tied to this view model through AutoDispose. Only
 * Result.Success values are acted on, so any other result changes nothing.
 */
package com.caldezo.onlinemedicine.ui.picker.fragment.city

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.bean.HotRegionResp
import com.caldezo.onlinemedicine.model.network.bean.RegionResp
import com.caldezo.onlinemedicine.utils.AppConfig
import com.uber.autodispose.AutoDispose
import io.reactivex.functions.Consumer
import me.drakeet.multitype.MultiTypeAdapter

class CityPickerViewModel(private val cityRepo: CityRepo) : BaseViewModel() {

    val hotCityAdapter = MultiTypeAdapter()

    /**
     * Filled only by fetchHotCityList, and the private setter keeps the list reference owned by
     * this class.
     */
    var hotCityList: MutableList<HotRegionResp> = arrayListOf()
        private set

    /**
     * Set to 1 once getRegion has written both a region name and an id to AppConfig, and left
     * untouched when either is missing.
     */
    var regionState = MutableLiveData<Int>()

    val cityAdapter = MultiTypeAdapter()

    var cityList: MutableList<RegionResp> = arrayListOf()
        private set

    /**
     * Goes straight to the remote service held by the repo. A non-empty result is appended to the
     * existing list and the adapter is refreshed, while an empty or null result shows a toast
     * instead.
     */
    fun fetchHotCityList() {

        cityRepo.remoteSource.service.getHotRegionList()
                .dataConvert()
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe(Consumer {
                    if (it is Result.Success) {
                        if (it.data.isNullOrEmpty()) {
                            toast("获取热门城市失败")
                        } else {
                            hotCityList.addAll(it.data)

                            hotCityAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    fun fetchCityList() {

        cityRepo.getCityList()
                .dataConvert()
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe(Consumer {
                    if (it is Result.Success) {
                        if (it.data.isNullOrEmpty()) {
                            toast("获取城市列表失败")
                        } else {
                            cityList.addAll(it.data)

                            // Sorts the whole list, including entries added earlier, by first
                            // letter: entries with B then A end up as A, B.
                            cityList.sortBy { resp -> resp.firstLetter!! }

                            cityAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    fun getRegion(location: Location?) {

        // Latitude and longitude are passed to the repo as decimal strings.
        cityRepo.getRegionInfo(location!!.latitude.toString(), location.longitude.toString())
                .dataConvert()
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe(Consumer {
                    if (it is Result.Success) {
                        it.data.let { data ->
                            if (data.nowCity != null && data.nowCityId != null) {
                                AppConfig.regionName = data.nowCity!!
                                AppConfig.regionId = data.nowCityId!!
                                regionState.value = 1
                            }
                        }
                    }
                })

    }

    class Factory(private val cityRepo: CityRepo) : ViewModelProvider.Factory {

        /**
         * The cast is unchecked because modelClass is ignored and a CityPickerViewModel is always
         * returned.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return CityPickerViewModel(cityRepo) as T
        }
    }


}
