package com.caldezo.onlinemedicine.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.viewmodel.BaseViewModel
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.model.network.bean.AdResp
import com.caldezo.onlinemedicine.model.network.bean.LoginResp
import com.caldezo.onlinemedicine.utils.AppConfig
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Every request is bound with AutoDispose, with this view model as its scope.
 */
class LoginViewModel(private val repo: LoginRepo) : BaseViewModel() {

    // Seeded with a default state, so value is never null and a new observer gets the current
    // state at once.
    private val viewStateSubject: BehaviorSubject<LoginViewState> =
        BehaviorSubject.createDefault(LoginViewState())

    fun observeViewState(): Observable<LoginViewState> {
        // hide() keeps callers from pushing states into the subject; distinctUntilChanged drops a
        // state equal to the one just emitted.
        return viewStateSubject.hide().distinctUntilChanged()
    }

    /**
     * 获取轮播图数据
     */
    fun fetchBannerData(): ObservableSubscribeProxy<Result<List<AdResp>>> =
        repo.getBannerData().dataConvert().`as`(AutoDispose.autoDisposable(this))

    /**
     * 登录
     */
    fun login(mobile: String, password: String) {
        repo.login(mobile, password).dataConvert()
            .`as`(AutoDispose.autoDisposable<Result<LoginResp>>(this))
            .subscribe {
                // Every state carries the loading flag, since the activity shows or dismisses its
                // progress dialog on each one.
                val state = viewStateSubject.value
                    ?: throw NullPointerException("BehaviorSubject<${LoginViewState::class.java}> not contain value.")
                when (it) {
                    is Result.Idle, is Result.Loading -> {
                        viewStateSubject.onNext(state.copy(isLoading = true, error = null, loginInfo = null))
                    }
                    is Result.Failure -> {
                        viewStateSubject.onNext(state.copy(isLoading = false, error = it.error, loginInfo = null))
                    }
                    is Result.Success -> {
                        // The session is stored before the state is emitted, because the activity
                        // reads the IM account from AppConfig as soon as loginInfo is set.
                        AppConfig.token = it.data.token
                        AppConfig.nimId = it.data.imAccid
                        AppConfig.nimToken = it.data.imToken
                        AppConfig.mobile = mobile
                        viewStateSubject.onNext(
                            state.copy(isLoading = false, error = null, loginInfo = LoginInfo(mobile, password))
                        )
                    }
                }
            }
    }

    class Factory(private val repo: LoginRepo) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // This ignores modelClass and always builds a LoginViewModel.
            return LoginViewModel(repo) as T
        }
    }
}
