/*
 * Kodein module for the login screen: it builds one LoginViewModel per activity and singleton
 * repositories, where LoginRepo gets both remote repos and each remote repo gets a dependency
 * resolved from the container.
 */
package com.caldezo.onlinemedicine.ui.login

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.caldezo.onlinemedicine.model.network.repo.CommonRemoteRepo
import com.caldezo.onlinemedicine.model.network.repo.LoginRemoteRepo
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val LOGIN_MODULE_TAG = "login_module_tag"

val loginModule = Kodein.Module(LOGIN_MODULE_TAG) {

    // Scoped to the activity lifecycle, so each AppCompatActivity (the context) gets its own
    // instance, and ViewModelProviders hands back the same ViewModel when that activity is
    // recreated.
    bind<LoginViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        ViewModelProviders.of(context, LoginViewModel.Factory(instance()))
                .get(LoginViewModel::class.java)
    }

    bind<LoginRemoteRepo>() with singleton {
        LoginRemoteRepo(instance())
    }

    bind<CommonRemoteRepo>() with singleton {
        CommonRemoteRepo(instance())
    }

    bind<LoginRepo>() with singleton {
        LoginRepo(instance(), instance())
    }

}
