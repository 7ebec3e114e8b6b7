/*
 * Wires the search screen's dependencies into Kodein. The hospital remote repo and SearchRepo are
 * app-wide singletons. Each view model is created once per AppCompatActivity lifecycle and fetched
 * through ViewModelProviders, so the activity's ViewModelStore owns it.
 */
package com.caldezo.onlinemedicine.ui.search

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.caldezo.onlinemedicine.model.network.repo.HospitalRemoteRepo
import com.caldezo.onlinemedicine.ui.search.doctor.SearchDoctorViewModel
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val SEARCH_MODULE_TAG = "search_module_tag"

val searchModule = Kodein.Module(SEARCH_MODULE_TAG) {
    bind<HospitalRemoteRepo>() with singleton {
        HospitalRemoteRepo(instance())
    }
    bind<SearchRepo>() with singleton {
        SearchRepo(instance())
    }
    // The context here is the scoping activity, so repeated retrievals within one activity return
    // the same view model instance.
    bind<SearchDoctorViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        ViewModelProviders.of(
            context,
            SearchDoctorViewModel.Factory(instance())
        )[SearchDoctorViewModel::class.java]
    }
    bind<SearchViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // The factory receives the SearchRepo singleton bound above.
        ViewModelProviders.of(
            context,
            SearchViewModel.Factory(instance())
        )[SearchViewModel::class.java]
    }
}
