/*
 * Binds the four Retrofit service interfaces as singletons, each built on first request from the
 * Retrofit instance that httpModule binds; the container resolving them must import both modules.
 */
package com.caldezo.onlinemedicine.di

import com.caldezo.onlinemedicine.model.network.service.CommonService
import com.caldezo.onlinemedicine.model.network.service.HospitalService
import com.caldezo.onlinemedicine.model.network.service.LoginService
import com.caldezo.onlinemedicine.model.network.service.UserService
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit

private const val API_SERVICE_MODULE_TAG = "api_service_module_tag"

/**
 * The Retrofit services, one instance each, built from the Retrofit bound in httpModule; feature
 * modules resolve them with instance().
 */
val apiServiceModule = Kodein.Module(API_SERVICE_MODULE_TAG) {

    // Retrofit is looked up inside the lambda, so it is resolved when a service is first
    // requested, not when this module is declared.
    bind<LoginService>() with singleton { instance<Retrofit>().create(LoginService::class.java) }

    bind<UserService>() with singleton { instance<Retrofit>().create(UserService::class.java) }

    bind<HospitalService>() with singleton { instance<Retrofit>().create(HospitalService::class.java) }

    bind<CommonService>() with singleton { instance<Retrofit>().create(CommonService::class.java) }
}
