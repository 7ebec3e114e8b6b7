/*
 * Loads pages of appointments and deletes appointments through UserRepo, publishing each outcome
 * as a new AppointmentViewState on viewState. dataConvert turns each request into Result events,
 * and AutoDispose scopes the subscription to this view model. Every load and every successful
 * delete replaces the whole state object.
 */
package com.caldezo.onlinemedicine.ui.user.appointment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.ui.user.UserRepo
import com.uber.autodispose.AutoDispose

class MyAppointmentViewModel(private val repo: UserRepo) : BaseViewModel() {
    /**
     * One LiveData serves every filter. Each state copies appointmentState, so an observer can
     * tell which request a state answers.
     */
    var viewState = MutableLiveData<AppointmentViewState>()
    fun fetchAppointmentList(appointmentState: Int?, page: Int) {
        repo.getAppointmentList(appointmentState, page).dataConvert()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                // Idle publishes nothing. Loading, Failure and Success each build a fresh state,
                // so a Failure state has newData null even if an earlier page loaded.
                when (it) {
                    is Result.Idle -> {
                    }
                    is Result.Loading -> {
                        viewState.value =
                            AppointmentViewState(
                                isLoading = true,
                                appointmentState = appointmentState
                            )
                    }
                    is Result.Failure -> {
                        viewState.value =
                            AppointmentViewState(
                                isLoading = false,
                                error = it.error,
                                appointmentState = appointmentState
                            )
                    }
                    is Result.Success -> {
                        viewState.value =
                            AppointmentViewState(
                                isLoading = false,
                                appointmentState = appointmentState,
                                newData = it.data
                            )
                    }
                }
            }
    }

    class Factory(private val userRepo: UserRepo) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The unchecked cast returns a MyAppointmentViewModel whatever modelClass is
            // requested.
            return MyAppointmentViewModel(userRepo) as T
        }
    }

    fun deleteAppointment(id: Int) {
        repo.deleteAppointmentById(id).dataConvert()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                // As a statement this when needs no else, so Idle and Loading results are ignored
                // and no loading state is shown for deletes.
                when (it) {
                    is Result.Failure -> {
                        // The message may be null and is passed to toast as is.
                        toast(it.error.message)
                    }
                    is Result.Success -> {
                        toast("删除成功")
                        // The state is reset to defaults with only needRefresh set, so
                        // appointmentState is null and there is no data or error.
                        viewState.value = AppointmentViewState(needRefresh = true)
                    }
                }
            }


    }

}
