/*
 * Declares the Kodein module for the city picker. The view model is bound per fragment lifecycle
 * and built by ViewModelProviders through its Factory, which receives the CityRepo singleton bound
 * below. The repositories are container-wide singletons.
 */
package com.caldezo.onlinemedicine.ui.picker.fragment.city

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.caldezo.onlinemedicine.model.network.repo.CommonRemoteRepo
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val CITY_PICKER_MODULE_TAG = "city_picker_module_tag"

val cityPickerModule = Kodein.Module(CITY_PICKER_MODULE_TAG) {

    /**
     * fragment with lifecycle
     */
    bind<CityPickerViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        // Here context is the scoped Fragment, so ViewModelProviders keys the instance to that
        // fragment's own ViewModel store.
        ViewModelProviders.of(context, CityPickerViewModel.Factory(instance())).get(CityPickerViewModel::class.java)
    }

    bind<CommonRemoteRepo>() with singleton { CommonRemoteRepo(instance()) }

    bind<CityRepo>() with singleton { CityRepo(instance()) }

}
