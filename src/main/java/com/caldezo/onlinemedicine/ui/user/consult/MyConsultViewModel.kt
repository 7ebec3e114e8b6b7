/*
 * Backs a consultation-order screen. It loads paged order lists and runs order actions (status
 * change, delete, pay) through the repository's remote service, and it sends a closing tip message
 * through the NIM chat SDK. Each network call is turned into Result states by dataConvert and tied
 * to this ViewModel's lifetime by AutoDispose. List results go to listViewState and action
 * outcomes go to actionState, while some failures only show a toast. The nested Factory builds the
 * ViewModel around a given UserRepo.
 */
package com.caldezo.onlinemedicine.ui.user.consult

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.ui.user.UserRepo
import com.caldezo.onlinemedicine.utils.AppConfig
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.uber.autodispose.AutoDispose

import io.reactivex.functions.Consumer

class MyConsultViewModel(private val repo: UserRepo) : BaseViewModel() {
    /**
     * Each emission carries the loading flag, the error, the requested payState and the data, so
     * observers can tell which filter a result belongs to.
     */
    var listViewState = MutableLiveData<ConsultListViewState>()
    /**
     * Action results are stored here, with one named field set per emission (changeStatus,
     * deleteSucceeded, payInfo or error).
     */
    var actionState = MutableLiveData<ConsultActionViewState>()

    /**
     * payState may be null and is passed on unchanged to both the request and every emitted state.
     */
    fun fetchConsultList(payState:Int?,page:Int) {
        repo.getConsultList(payState,page)
            .dataConvert()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                // Loading and Failure both emit null data, so an observer that replaces the list
                // on each emission sees it cleared while a page loads.
                when (it) {
                    is Result.Idle -> Unit
                    is Result.Loading -> listViewState.value = ConsultListViewState(true,null,payState,null)
                    is Result.Failure -> listViewState.value = ConsultListViewState(false,it.error,payState,null)
                    is Result.Success -> listViewState.value =
                        ConsultListViewState(false,null,payState,it.data)
                }
            })
    }

    fun changeStatus(orderId:Int,status:Int) {
        // This needs AppConfig.token to be set beforehand, because the !! operator throws before
        // any request is made if it is null.
        repo.remoteSource.service
            .changeOrderStatus(AppConfig.token!!,orderId,status)
            .dataConvert()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                // Idle and Loading are ignored, and a failure only shows a toast without touching
                // actionState.
                when (it) {
                    is Result.Idle -> Unit
                    is Result.Loading -> Unit
                    is Result.Failure ->  toast("操作失败")
                    is Result.Success ->
                        actionState.value =
                            ConsultActionViewState(changeStatus = true)
                }
            })
    }

    /**
     * Each call logs in to NIM again first, and the tip is built and sent only inside onSuccess.
     */
    fun sendNimTip(sessionId:String?) {
        NIMClient.initSDK()
        NIMClient.getService(AuthService::class.java)
            .login(LoginInfo(AppConfig.nimId, AppConfig.nimToken))
            .setCallback(object : RequestCallback<LoginInfo>{
                override fun onSuccess(param: LoginInfo?) {
                    NimUIKit.loginSuccess(param?.account)
                    // Builds a tip message for the one-to-one session named by sessionId.
                    val message: IMMessage = MessageBuilder.createTipMessage(sessionId,
                        SessionTypeEnum.P2P)
                    message.content = "本次诊疗已结束，非常感谢"
                    val config = CustomMessageConfig()
                    // Turning off the unread count keeps the tip from adding to the session's
                    // unread badge.
                    config.enableUnreadCount = false
                    message.config = config
                    NIMClient.getService(MsgService::class.java).sendMessage(message, false)

                }

                // Login exceptions and failures are ignored, so no tip is sent and no state is
                // emitted.
                override fun onException(exception: Throwable?) {
                }

                override fun onFailed(code: Int) {
                }
            })
    }

    fun delete(orderId: Int) {
        repo.remoteSource.service
            .deleteOrder(AppConfig.token!!,orderId)
            .dataConvert()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                when (it) {
                    is Result.Idle -> Unit
                    is Result.Loading -> Unit
                    is Result.Failure ->
                        toast("操作失败")
                    is Result.Success ->
                        actionState.value =
                            ConsultActionViewState(deleteSucceeded = true)
                }
            })
    }

    fun pay(payType: Int,orderId: Int) {
        repo.remoteSource.service
            .payOrder(AppConfig.token!!,payType,orderId)
            .dataConvert()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                // Unlike delete and changeStatus, a payment failure is reported through
                // actionState instead of a toast.
                when (it) {
                    is Result.Idle -> Unit
                    is Result.Loading -> Unit
                    is Result.Failure ->
                        actionState.value =
                            ConsultActionViewState(error = it.error)
                    is Result.Success ->
                        actionState.value =
                            ConsultActionViewState(payInfo = it.data,payType = payType)
                }
            })
    }

    class Factory(private val userRepo: UserRepo) : ViewModelProvider.Factory {

        /**
         * modelClass is ignored, so the result is always a MyConsultViewModel, cast to T without a
         * check.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return MyConsultViewModel(userRepo) as T
        }
    }
}
