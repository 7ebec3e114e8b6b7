/*
 * Registers UserRemoteRepo as a singleton for the importing container, built from whatever
 * instance() resolves there.
 */
package com.caldezo.onlinemedicine.ui.setting

import com.caldezo.onlinemedicine.model.network.repo.UserRemoteRepo
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

private const val SETTING_MODULE_TAG = "setting_module_tag"

val settingModule = Kodein.Module(SETTING_MODULE_TAG) {
    bind<UserRemoteRepo>() with singleton {
        UserRemoteRepo(instance())
    }
}
