/*
 * A thin layer over HospitalRemoteRepo exposing the two list requests the picker uses. Hospitals
 * go through the remote repo's own method, and departments go straight through its service.
 */
package com.caldezo.onlinemedicine.ui.picker.fragment.hospital

import com.caldezo.onlinemedicine.base.repo.BaseRepoRemote
import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.bean.HospitalResp
import com.caldezo.onlinemedicine.model.network.repo.HospitalRemoteRepo
import io.reactivex.Observable

class HospitalRepo(
    private val hospitalRemoteRepo: HospitalRemoteRepo
) : BaseRepoRemote<HospitalRemoteRepo>(hospitalRemoteRepo) {

    /**
     * A null rid is passed on unchanged, leaving the remote repo to shape the unfiltered request.
     */
    fun getHospitalList(rid: Int? = null): Observable<BaseResp<List<HospitalResp>>> {
        return hospitalRemoteRepo.getHospitalList(rid)
    }

    fun getDepartmentList(hospitalId: Int): Observable<BaseResp<List<HospitalResp>>> {
        return hospitalRemoteRepo.service.getDepartmentList(hospitalId)
    }

}
