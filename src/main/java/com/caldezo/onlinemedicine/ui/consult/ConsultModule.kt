/*
 * Binds the remote repositories and the consult order view model for dependency injection. The
 * repositories are app-wide singletons, and the view model receives the user repository through
 * its factory.
 */
package com.caldezo.onlinemedicine.ui.consult

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.caldezo.onlinemedicine.model.network.repo.HospitalRemoteRepo
import com.caldezo.onlinemedicine.model.network.repo.UserRemoteRepo
import com.caldezo.onlinemedicine.ui.consult.order.ConsultOrderViewModel
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val CONSULT_MODULE_TAG = "consult_module_tag"
val consultModule = Kodein.Module(CONSULT_MODULE_TAG) {
    // The constructor argument is resolved from the container by type, so a binding for it must
    // come from another imported module.
    bind<HospitalRemoteRepo>() with singleton { HospitalRemoteRepo(instance()) }
    bind<UserRemoteRepo>() with singleton { UserRemoteRepo(instance()) }
    // One view model per activity lifecycle
    bind<ConsultOrderViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        val userRemoteRepo = instance<UserRemoteRepo>()
        // Here context is the scoping activity, so the view model lives in that activity's store.
        // The factory is only used when no instance exists there yet.
        ViewModelProviders.of(context, ConsultOrderViewModel.Factory(userRemoteRepo))
                .get(ConsultOrderViewModel::class.java)
    }

}
