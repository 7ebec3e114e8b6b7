/*
 * Entry screen that decides where the app starts. On first run it opens WelcomeActivity, and
 * without a stored token it opens LoginActivity. Otherwise it fetches user info with the token,
 * stores identity fields in AppConfig and opens MainActivity, falling back to LoginActivity on
 * failure. Each branch finishes the splash. A child Kodein container extends the parent and
 * provides UserRemoteRepo as a singleton.
 */
package com.caldezo.onlinemedicine.ui.main.splash

import android.content.Intent
import android.os.Bundle

import com.gyf.barlibrary.ImmersionBar
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.model.network.bean.UserInfoResp
import com.caldezo.onlinemedicine.model.network.repo.UserRemoteRepo
import com.caldezo.onlinemedicine.ui.login.LoginActivity
import com.caldezo.onlinemedicine.ui.main.MainActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

class SplashActivity : BaseActivity() {

    /**
     * The container is built on first use and inherits the parent's bindings; instance() resolves
     * UserRemoteRepo's constructor argument from them.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        extend(parentKodein)
        bind<UserRemoteRepo>() with singleton { UserRemoteRepo(instance()) }
    }
    private val userRemoteRepo by instance<UserRemoteRepo>()


    private var initialized = false
    override val layoutId = R.layout.activity_splash


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If this launch only brought an existing task to the front, the new splash closes; the
        // rest of onCreate still runs.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
        }
        // Sets the background color behind the status bar with dark status-bar text; this state is
        // released again in onDestroy.
        ImmersionBar.with(this).run {
            statusBarColor(R.color.background)
            statusBarDarkFont(true, 0.2f)
            init()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The first-run check comes before the token check, so a first run always lands on
        // WelcomeActivity, even when a token is stored.
        if (AppConfig.firstRun) {
            finish()
            go2Activity(WelcomeActivity::class.java)
            return
        }
        // A null or empty token skips the network call, and the token!! below relies on this
        // check.
        if (AppConfig.token.isNullOrEmpty()) {
            go2Activity(LoginActivity::class.java)
            finish()
            return
        }
        // Each result is held back one second, so the splash stays visible at least that long. The
        // AutoDispose lifecycle scope ends the subscription with the activity.
        userRemoteRepo.service.getUserInfo(AppConfig.token!!).dataConvert()
                .delay(1, TimeUnit.SECONDS)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@SplashActivity)))
                .subscribe(Consumer<Result<UserInfoResp>> {
                    when (it) {
                        is Result.Idle -> {
                        }
                        is Result.Loading -> {
                        }
                        is Result.Success -> {
                            // Stores the same four fields that UserCenterViewModel stores, so
                            // AppConfig is filled before MainActivity opens.
                            it.data.apply {
                                AppConfig.birthDay = birthday
                                AppConfig.gender = gender
                                AppConfig.idCard = card
                                AppConfig.name = name
                            }
                            go2Activity(MainActivity::class.java)
                            finish()
                        }
                        is Result.Failure -> {
                            // Any failed request sends the user back to login, and the splash is
                            // finished.
                            go2Activity(LoginActivity::class.java)
                            finish()
                        }
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ImmersionBar state set up in onCreate.
        ImmersionBar.with(this).destroy()
    }
}
