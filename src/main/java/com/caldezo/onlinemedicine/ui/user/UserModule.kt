/*
 * Wires the user area's repositories, list helpers and ViewModels into a named Kodein module.
 * Repositories are container-wide singletons, and their constructor arguments come from other
 * bindings. Each ViewModel binding is scoped to a Fragment or AppCompatActivity lifecycle and
 * built through ViewModelProviders with its own Factory, which is handed one injected dependency.
 */
package com.caldezo.onlinemedicine.ui.user

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.caldezo.onlinemedicine.model.network.repo.CommonRemoteRepo
import com.caldezo.onlinemedicine.model.network.repo.UserRemoteRepo
import com.caldezo.onlinemedicine.ui.main.fragment.usercenter.UserCenterViewModel
import com.caldezo.onlinemedicine.ui.user.appointment.MyAppointmentViewModel
import com.caldezo.onlinemedicine.ui.user.cases.CaseViewModel
import com.caldezo.onlinemedicine.ui.user.consult.MyConsultViewModel
import com.caldezo.onlinemedicine.ui.user.report.ReportViewModel
import me.drakeet.multitype.MultiTypeAdapter
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val USER_MODULE_TAG = "user_module_tag"

val userModule = Kodein.Module(USER_MODULE_TAG) {

    // Singleton means one instance per Kodein container, created lazily on the first request.
    bind<UserRemoteRepo>() with singleton { UserRemoteRepo(instance()) }
    bind<CommonRemoteRepo>() with singleton { CommonRemoteRepo(instance()) }
    bind<UserRepo>() with singleton { UserRepo(instance(), instance()) }

    // Provider builds a new adapter on every retrieval, so no two lists share one.
    bind<MultiTypeAdapter>() with provider { MultiTypeAdapter() }
    // Unlike the adapter, the pool is a singleton, so every list that uses it draws on the same
    // recycled views.
    bind<RecyclerView.RecycledViewPool>() with singleton { RecyclerView.RecycledViewPool() }

    // The multiItem scope keeps one cached value per fragment instance; ViewModelProviders returns
    // the existing ViewModel for that owner if it already has one.
    bind<UserCenterViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        ViewModelProviders.of(context, UserCenterViewModel.Factory(instance())).get(UserCenterViewModel::class.java)
    }

    bind<MyConsultViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        ViewModelProviders.of(context, MyConsultViewModel.Factory(instance())).get(MyConsultViewModel::class.java)
    }

    // Scoped to the activity, so context is the AppCompatActivity and the ViewModel lives in the
    // activity's store.
    bind<ReportViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem).singleton {
        ViewModelProviders.of(context, ReportViewModel.Factory(instance())).get(ReportViewModel::class.java)
    }

    bind<MyAppointmentViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        ViewModelProviders.of(context, MyAppointmentViewModel.Factory(instance())).get(MyAppointmentViewModel::class.java)
    }

    bind<CaseViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem).singleton {
        ViewModelProviders.of(context, CaseViewModel.Factory(instance())).get(CaseViewModel::class.java)
    }

}
