/*
 * Passes login credentials straight to LoginService.login and returns its Observable, which sends
 * them as form fields.
 */
package com.caldezo.onlinemedicine.model.network.repo

import com.caldezo.onlinemedicine.base.repo.IRemoteSource
import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.bean.LoginResp
import com.caldezo.onlinemedicine.model.network.service.LoginService

import io.reactivex.Observable

/**
 * ========================================================
 * 描述：登录相关数据仓库
 * ========================================================
 */
class LoginRemoteRepo(val service: LoginService) : IRemoteSource {

    //登录
    fun login(mobile: String, password: String): Observable<BaseResp<LoginResp>> {
        // Non-null parameters here narrow the service's nullable ones, so null cannot reach the
        // form body from this path.
        return service.login(mobile, password)
    }

}
