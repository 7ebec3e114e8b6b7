/*
 * Repository for the login screen that passes each request straight to a remote source and returns
 * its Observable unchanged; login goes to the base class's remoteSource and banner data to the
 * common remote repo.
 */
package com.caldezo.onlinemedicine.ui.login

import com.caldezo.onlinemedicine.base.repo.BaseRepoRemote
import com.caldezo.onlinemedicine.model.network.bean.AdResp
import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.bean.LoginResp
import com.caldezo.onlinemedicine.model.network.repo.CommonRemoteRepo
import com.caldezo.onlinemedicine.model.network.repo.LoginRemoteRepo
import io.reactivex.Observable

class LoginRepo(remoteRepo: LoginRemoteRepo,private val commonRemoteRepo: CommonRemoteRepo) : BaseRepoRemote<LoginRemoteRepo>(remoteRepo) {
    fun login(mobile: String, password: String): Observable<BaseResp<LoginResp>> = remoteSource.login(mobile, password)

    /**
     * The fixed argument 2 is passed through as is.
     */
    fun getBannerData(): Observable<BaseResp<List<AdResp>>> = commonRemoteRepo.getBannerData(2)
}
