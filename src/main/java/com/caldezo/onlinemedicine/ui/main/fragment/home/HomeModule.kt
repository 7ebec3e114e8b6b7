/*
 * Registers the home screen's Kodein bindings: the remote repositories, the HomeRepo built from
 * them, and the HomeViewModel that takes that HomeRepo. The repositories are singletons for the
 * container, while the view model is resolved once per fragment lifecycle.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.caldezo.onlinemedicine.model.network.repo.CommonRemoteRepo
import com.caldezo.onlinemedicine.model.network.repo.HospitalRemoteRepo
import com.caldezo.onlinemedicine.model.network.service.CommonService
import com.caldezo.onlinemedicine.model.network.service.HospitalService
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val HOME_MODULE_TAG = "home_module_tag"

val homeModule = Kodein.Module(HOME_MODULE_TAG) {
    // One view model per fragment lifecycle
    bind<HomeViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        // The Android ViewModel store keeps this model across fragment recreation, and the factory
        // hands it the shared HomeRepo singleton.
        ViewModelProviders.of(context, HomeViewModel.Factory(instance<HomeRepo>()))
            .get(HomeViewModel::class.java)
    }

    bind<CommonRemoteRepo>() with singleton { CommonRemoteRepo(instance<CommonService>()) }

    bind<HospitalRemoteRepo>() with singleton { HospitalRemoteRepo(instance<HospitalService>()) }

    // Kodein throws at retrieval if CommonService or HospitalService has no binding in the
    // container.
    bind<HomeRepo>() with singleton { HomeRepo(instance<CommonRemoteRepo>(), instance<HospitalRemoteRepo>()) }
}
