/*
 * Wraps the common remote repository to fetch region lists by parent id and to look up a region
 * from latitude and longitude, returning each as an Observable of BaseResp.
 */
package com.caldezo.onlinemedicine.ui.picker.fragment.city

import com.caldezo.onlinemedicine.base.repo.BaseRepoRemote
import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.bean.RegionFromLatResp
import com.caldezo.onlinemedicine.model.network.bean.RegionResp
import com.caldezo.onlinemedicine.model.network.repo.CommonRemoteRepo

import io.reactivex.Observable

class CityRepo(private val remoteRepo: CommonRemoteRepo) : BaseRepoRemote<CommonRemoteRepo>(remoteRepo) {
    /**
     * Goes through the base class's remoteSource, with 0 as the default parent id.
     */
    fun getCityList(parentId: Int = 0): Observable<BaseResp<List<RegionResp>>> {
        return remoteSource.getCityList(parentId)
    }

    /**
     * Unlike getCityList, this calls the service on the injected repo directly.
     */
    fun getRegionInfo(latitude: String, longitude: String): Observable<BaseResp<RegionFromLatResp>> {
        return remoteRepo.service.getRegionByLat(latitude, longitude)
    }
}
