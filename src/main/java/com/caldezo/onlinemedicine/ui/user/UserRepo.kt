/*
 * Exposes the user and common network services as Observables for the user screens. Each
 * user-service call reads AppConfig.token and passes it as the first argument. Upload and file
 * download go through commonRemoteRepo and take no token. Results come back wrapped in BaseResp,
 * except the download, which returns the raw body.
 */
package com.caldezo.onlinemedicine.ui.user

import com.caldezo.onlinemedicine.base.repo.BaseRepoRemote
import com.caldezo.onlinemedicine.model.network.bean.AppointmentResp
import com.caldezo.onlinemedicine.model.network.bean.BaseResp
import com.caldezo.onlinemedicine.model.network.bean.CaseResp
import com.caldezo.onlinemedicine.model.network.bean.ConsultResp
import com.caldezo.onlinemedicine.model.network.bean.ReportDetailResp
import com.caldezo.onlinemedicine.model.network.bean.UploadResp
import com.caldezo.onlinemedicine.model.network.bean.UserInfoResp
import com.caldezo.onlinemedicine.model.network.repo.CommonRemoteRepo
import com.caldezo.onlinemedicine.model.network.repo.UserRemoteRepo
import com.caldezo.onlinemedicine.utils.AppConfig
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody

class UserRepo(remoteRepo: UserRemoteRepo, private val commonRemoteRepo: CommonRemoteRepo) :
    BaseRepoRemote<UserRemoteRepo>(remoteRepo) {
    fun getUserInfo(): Observable<BaseResp<UserInfoResp>> {
        // token!! throws NullPointerException when AppConfig.token is null, so every
        // token-carrying method here needs a token set before it is called.
        return remoteSource.service.getUserInfo(AppConfig.token!!)
    }

    fun getConsultList(payState: Int?, page: Int): Observable<BaseResp<ConsultResp>> {
        // The service takes page before payState, the reverse of this method's parameters. A null
        // payState is passed through unchanged.
        return remoteSource.service.getConsultList(AppConfig.token!!, page, payState)
    }

    /**
     * state defaults to null, so callers can give only page, for example getAppointmentList(page =
     * 1).
     */
    fun getAppointmentList(state: Int? = null, page: Int): Observable<BaseResp<AppointmentResp>> {
        return remoteSource.service.getAppointmentList(AppConfig.token!!, page, state)
    }

    fun deleteAppointmentById(id: Int): Observable<BaseResp<Any?>> {
        return remoteSource.service.deleteAppointment(AppConfig.token!!, id)
    }

    fun getCaseList(page: Int): Observable<BaseResp<CaseResp>> {
        return remoteSource.service.getCaseList(AppConfig.token!!, page)
    }

    fun upload(body: MultipartBody): Observable<BaseResp<UploadResp>> {
        // Goes to commonRemoteRepo rather than remoteSource, so no token is attached.
        return commonRemoteRepo.service.upload(body)
    }

    fun getReportDetail(casesId: Int): Observable<BaseResp<ReportDetailResp>> {
        return remoteSource.service.getReportDetail(AppConfig.token!!, casesId)
    }

    fun downloadPdfFile(url: String): Observable<ResponseBody> {
        // The url is handed to downloadFile unchanged, and the unwrapped ResponseBody leaves
        // reading the stream to the caller.
        return commonRemoteRepo.service.downloadFile(url)
    }
}
