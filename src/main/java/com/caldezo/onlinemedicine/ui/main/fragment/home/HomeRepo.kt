/*
 * Wraps the common and hospital remote repositories with fixed arguments for the home screen, and
 * passes the common one to BaseRepoRemote. Each method returns its Observable as is.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.home

import com.caldezo.onlinemedicine.base.repo.BaseRepoRemote
import com.caldezo.onlinemedicine.model.network.bean.AdResp
import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.bean.DoctorFilterResp
import com.caldezo.onlinemedicine.model.network.bean.RegionFromLatResp
import com.caldezo.onlinemedicine.model.network.repo.CommonRemoteRepo
import com.caldezo.onlinemedicine.model.network.repo.HospitalRemoteRepo
import io.reactivex.Observable

class HomeRepo(private val commonRemoteRepo: CommonRemoteRepo,
               private val hospitalRemoteRepo: HospitalRemoteRepo
) : BaseRepoRemote<CommonRemoteRepo>(commonRemoteRepo) {
    /**
     * The argument is always the constant 1.
     */
    fun getBannerData(): Observable<BaseResp<List<AdResp>>> = commonRemoteRepo.getBannerData(1)

    fun getDoctorList(page: Int, rid: Int? = null): Observable<BaseResp<DoctorFilterResp>> =
        hospitalRemoteRepo.getDoctorList(null, rid, null, null, page, 1)

    fun getRegionInfo(latitude: String, longitude: String): Observable<BaseResp<RegionFromLatResp>> {
        // Calls the service directly instead of a CommonRemoteRepo method.
        return commonRemoteRepo.service.getRegionByLat(latitude, longitude)
    }
}
