/*
 * Loads the user's profile through UserRepo, copies the identity fields into AppConfig and
 * publishes a UserCenterViewState on viewState for the screen to observe. getUserInfo subscribes
 * with AutoDispose bound to this view model, so the subscription ends with the view model's scope.
 * Factory lets ViewModelProvider build the view model with a given UserRepo.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.usercenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.model.network.bean.UserInfoResp
import com.caldezo.onlinemedicine.ui.user.UserRepo
import com.caldezo.onlinemedicine.utils.AppConfig
import com.orhanobut.logger.Logger
import com.uber.autodispose.AutoDispose

import io.reactivex.functions.Consumer

class UserCenterViewModel(private val repo: UserRepo) : BaseViewModel() {

    var viewState = MutableLiveData<UserCenterViewState>()

    /**
     * Each call starts a new request. Idle and Loading results are ignored, so viewState changes
     * only on Success or Failure.
     */
    fun getUserInfo() {
        repo.getUserInfo()
                .dataConvert()
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe(Consumer<Result<UserInfoResp>> {
                    Logger.d(it)
                    when (it) {
                        is Result.Idle -> {
                        }
                        is Result.Loading -> {
                        }
                        is Result.Success -> {
                            it.data.apply {
                                AppConfig.birthDay = birthday
                                AppConfig.gender = gender
                                AppConfig.idCard = card
                                AppConfig.name = name
                            }
                            // The three counts are non-null asserted, so a null count in the
                            // response throws inside the subscriber.
                            viewState.value = UserCenterViewState(
                                    it.data.avatar, it.data.name,
                                    it.data.waitPay!!, it.data.waitDiagnose!!, it.data.waitConfirm!!
                            )
                        }
                        is Result.Failure -> {
                            // On failure the screen gets a null avatar and nickname, and every
                            // count falls back to zero.
                            viewState.value = UserCenterViewState(null, null)
                        }
                    }
                })
    }

    class Factory(private val userRepo: UserRepo) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // Always builds a UserCenterViewModel, whatever class is asked for; the unchecked cast
            // matches only when that class is requested.
            return UserCenterViewModel(userRepo) as T
        }
    }
}
