/*
 * Thin repository for the search screen that forwards doctor-list queries to HospitalRemoteRepo
 * and hands the same instance to BaseRepoRemote.
 */
package com.caldezo.onlinemedicine.ui.search

import com.caldezo.onlinemedicine.base.repo.BaseRepoRemote
import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.bean.DoctorFilterResp
import com.caldezo.onlinemedicine.model.network.repo.HospitalRemoteRepo
import io.reactivex.Observable

class SearchRepo(private val remoteRepo: HospitalRemoteRepo) :
    BaseRepoRemote<HospitalRemoteRepo>(remoteRepo) {
    fun getDoctorList(
        keyword: String?,
        regionId: Int?,
        hospitalId: Int?,
        departmentId: Int?,
        page: Int
    ): Observable<BaseResp<DoctorFilterResp>> {
        // Arguments pass through unchanged: null filters stay null, and no paging state is kept
        // here.
        return remoteRepo.getDoctorList(keyword, regionId, hospitalId, departmentId, page)
    }
}
