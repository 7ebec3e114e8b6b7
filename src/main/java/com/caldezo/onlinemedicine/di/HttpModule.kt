package com.caldezo.onlinemedicine.di

import com.caldezo.onlinemedicine.Constants
import okhttp3.OkHttpClient
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

private const val HTTP_MODULE_TAG = "http_module_tag"

/**
 * Base of every relative API path. The JVM system property "api.base.url" points the app at
 * another server; it must end with "/", like the default. It is read each time Retrofit is built.
 */
val API_BASE_URL: String
    get() = System.getProperty("api.base.url") ?: Constants.Http.BASE_API_URL

val httpModule = Kodein.Module(HTTP_MODULE_TAG) {

    bind<OkHttpClient>() with singleton {
        // OkHttp's default timeouts (10 s each) apply.
        OkHttpClient.Builder().build()
    }

    // Services return Observable<BaseResp<..>> parsed by Gson. Absolute URLs in a service
    // (@Url or a full path) bypass the base URL.
    bind<Retrofit>() with singleton {
        Retrofit.Builder()
            .baseUrl(API_BASE_URL)
            .client(instance<OkHttpClient>())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}
