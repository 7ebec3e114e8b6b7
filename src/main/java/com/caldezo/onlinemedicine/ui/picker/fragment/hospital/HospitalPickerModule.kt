/*
 * Kodein bindings for the hospital picker: a fragment-scoped view model over a singleton
 * HospitalRepo, which wraps a singleton HospitalRemoteRepo; each instance() call resolves the next
 * link of that chain.
 */
package com.caldezo.onlinemedicine.ui.picker.fragment.hospital

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.caldezo.onlinemedicine.model.network.repo.HospitalRemoteRepo
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val HOSPITAL_PICKER_MODULE_TAG = "hospital_picker_module_tag"

val hospitalPickerModule = Kodein.Module(
    name = HOSPITAL_PICKER_MODULE_TAG
) {

    // Each Fragment gets one binding. ViewModelProviders returns the stored view model after
    // recreation, so the Factory runs only when none exists yet.
    bind<HospitalPickerViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        ViewModelProviders.of(context, HospitalPickerViewModel.Factory(instance())).get(HospitalPickerViewModel::class.java)
    }

    bind<HospitalRemoteRepo>() with singleton {
        HospitalRemoteRepo(instance())
    }

    bind<HospitalRepo>() with singleton {
        HospitalRepo(instance())
    }

}
