/*
 * Sends hospital and doctor list requests to HospitalService and returns its Observables
 * unchanged.
 */
package com.caldezo.onlinemedicine.model.network.repo

import com.caldezo.onlinemedicine.base.repo.IRemoteSource
import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.bean.DoctorFilterResp
import com.caldezo.onlinemedicine.model.network.bean.HospitalResp
import com.caldezo.onlinemedicine.model.network.service.HospitalService
import com.caldezo.onlinemedicine.utils.AppConfig

import io.reactivex.Observable

class HospitalRemoteRepo(val service: HospitalService) : IRemoteSource {

    //获取医院列表
    fun getHospitalList(regionId: Int? = null): Observable<BaseResp<List<HospitalResp>>> {
        // A null regionId is passed through as is, and Retrofit leaves a null @Query value out of
        // the request.
        return service.getHospitalList(regionId = regionId)
    }

    //获取医生列表
    fun getDoctorList(keyword: String? = null, regionId: Int? = null, hospitalId: Int? = null,
                      departmentId: Int? = null, page: Int, isHot: Int = 0): Observable<BaseResp<DoctorFilterResp>> {
        // Named arguments line up with the service's parameters, which come in a different order.
        // The token is read with !! at call time, so this throws if no token is set. isHot
        // defaults to 0.
        return service.getDoctorList(
            pageNum = page,
            isHot = isHot,
            regionId = regionId,
            keyword = keyword,
            departmentId = departmentId,
            hospitalId = hospitalId,
            token = AppConfig.token!!
        )
    }
}
