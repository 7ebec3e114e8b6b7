/*
 * Runs the consultation-order screen. createOrder asks the remote service for an order, and pay
 * asks it to pay one. Each result is folded into a single ConsultOrderViewState held in a
 * BehaviorSubject. Every update copies the latest state and changes only the fields for that step,
 * so values from earlier steps are kept. Observers read the state through observeViewState.
 */
package com.caldezo.onlinemedicine.ui.consult.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.model.network.bean.AddOrderResp
import com.caldezo.onlinemedicine.model.network.repo.UserRemoteRepo
import com.caldezo.onlinemedicine.utils.AppConfig
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

// Current value of the subject; fails if the subject has not emitted yet.
private inline fun <reified T : Any> BehaviorSubject<T>.getValueForce(): T =
    value ?: throw NullPointerException("BehaviorSubject<${T::class.java}> not contain value.")

/**
 * Both requests send AppConfig.token, which must be non-null before createOrder passes validation
 * or pay is called.
 */
class ConsultOrderViewModel(private val remoteRepo: UserRemoteRepo) : BaseViewModel() {

    // It starts with an empty state, so getValueForce always finds a value here.
    private val viewStateSubject: BehaviorSubject<ConsultOrderViewState> = BehaviorSubject.createDefault(
        ConsultOrderViewState()
    )

    fun observeViewState(): Observable<ConsultOrderViewState> {
        // hide keeps callers from pushing states. distinctUntilChanged compares states as data
        // classes, and Throwable compares by identity, so each new Throwable emits again even when
        // the other fields are equal.
        return viewStateSubject.hide().distinctUntilChanged()
    }

    fun createOrder(doctorId: Int, casesId: Int?, serverId:Int) {
        // Only null or values below -1 are rejected. For example, -2 stops here, while -1 and 0 go
        // on to the request.
        if (casesId == null || casesId < -1) {
            viewStateSubject.onNext(
                viewStateSubject.getValueForce().copy(
                    error = Throwable("请选择病历"),
                    orderId = null
                )
            )
            return
        }

        remoteRepo.service.addOrder(AppConfig.token!!,doctorId, casesId, serverId).dataConvert()
            .`as`(AutoDispose.autoDisposable<Result<AddOrderResp>>(this)).subscribe {
            when (it) {
                is Result.Failure -> {
                    viewStateSubject.onNext(
                        viewStateSubject.getValueForce().copy(
                            error = it.error,
                            orderId = null
                        )
                    )
                }
                is Result.Success -> {
                    // A success clears any earlier error and stores the order id as an Int along
                    // with isFree. payInfo and payType from an earlier pay are left as they were.
                    viewStateSubject.onNext(
                        viewStateSubject.getValueForce().copy(
                            error = null,
                            orderId = it.data.orderId!!.toInt(),
                            isFree = it.data.isFree
                        )
                    )
                }
            }
        }

    }

    fun pay(payType: Int, orderId: Int) {
        remoteRepo.service.payOrder(AppConfig.token!!, payType,orderId).dataConvert()
            .`as`(AutoDispose.autoDisposable<Result<String>>(this)).subscribe {
            when (it) {
                is Result.Failure -> {
                    // A failure sets payInfo to an empty string, not null, and leaves orderId as
                    // it was.
                    viewStateSubject.onNext(
                        viewStateSubject.getValueForce().copy(
                            error = it.error,
                            payInfo = ""
                        )
                    )
                }
                is Result.Success -> {
                    viewStateSubject.onNext(
                        viewStateSubject.getValueForce().copy(
                            error = null,
                            payInfo = it.data,
                            payType = payType
                        )
                    )
                }
            }
        }

    }


    class Factory(private val userRemoteRepo: UserRemoteRepo) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is never checked: a ConsultOrderViewModel is cast to whatever T was asked
            // for.
            return ConsultOrderViewModel(userRemoteRepo) as T
        }

    }


}
