/*
 * Sets up process-wide state when the application starts. attachBaseContext runs first and
 * installs MultiDex; onCreate then stores the singleton, registers lifecycle callbacks, and sets
 * up RxJava, the refresh-layout defaults and the NIM client. The client is configured in every
 * process, but it is initialised and given the notification observer only in the main process.
 * onActivityResumed records the last resumed activity in a weak reference. The observer reads that
 * reference to show each incoming custom notification as a dialog whose positive button opens
 * MyConsultActivity.
 */
package com.caldezo.onlinemedicine

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.multidex.MultiDex

import com.google.gson.Gson
import com.caldezo.onlinemedicine.di.apiServiceModule
import com.caldezo.onlinemedicine.di.httpModule
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.model.common.CustomMsg
import com.caldezo.onlinemedicine.ui.user.consult.MyConsultActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.util.NIMUtil
import com.scwang.smartrefresh.header.WaterDropHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import io.reactivex.plugins.RxJavaPlugins

import java.lang.ref.WeakReference

import me.weishu.reflection.Reflection

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.LazyKodein
import org.kodein.di.android.androidCoreModule
import org.kodein.di.android.x.androidXModule

class App : Application(), KodeinAware, Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Assigned at the start of onCreate; reading it before then throws
         * UninitializedPropertyAccessException, because the property is lateinit.
         */
        lateinit var INSTANCE: App
    }

    /**
     * Kodein.lazy defers building the container until kodein is first used, so by then onCreate
     * has run; the two Android modules are bound to this App instance.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        import(androidCoreModule(this@App))
        import(androidXModule(this@App))
        import(httpModule)
        import(apiServiceModule)
    }

    /**
     * Shows each custom notification as a dialog over the last resumed activity; nothing is shown
     * until an activity has resumed, nor once that activity is finishing, destroyed or collected.
     */
    private val customNotificationObserver = Observer<CustomNotification> {
        val activity = currentActivity?.get()
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            val gson = Gson()
            // The notification content is parsed as JSON into CustomMsg, and only its msg field is
            // shown as the dialog text.
            val msg = gson.fromJson(it.content, CustomMsg::class.java).msg
            AlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setPositiveButton("查看", DialogInterface.OnClickListener { di, _ ->
                        di.cancel()
                        //进入我的咨询界面
                        val bundle = Bundle()
                        bundle.putInt("position", 3)
                        // Started from the application context rather than from the dialog's
                        // activity, so the launch does not depend on that activity still being
                        // alive.
                        go2Activity(this@App, MyConsultActivity::class.java, bundle)

                    })
                    .setNegativeButton("稍后", DialogInterface.OnClickListener { di, i -> di.cancel() })
                    .create()
                    .show()
        }
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // Registered before any activity can resume, so currentActivity is set by the time the
        // observer needs it.
        registerActivityLifecycleCallbacks(this)
        AppConfig.init()

        // Errors that reach RxJava's global handler, such as ones with no subscriber left to
        // receive them, are only printed; without a handler RxJava passes them to the thread's
        // uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { e ->
            e.printStackTrace()
        }

        //全局设置（优先级最低）
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            WaterDropHeader(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context)
        }

        //初始化网易云信
        val options = createSDKOption()
        // Config runs in every process, ahead of the main-process check below.
        NIMClient.config(this, null, options)

        // 以下逻辑只在主进程初始化时执行
        val mainProcess = NIMUtil.isMainProcess(this)
        if (mainProcess) {
            NIMClient.initSDK()
            NimUIKit.init(this)
            // Passing true registers the observer; false would unregister it.
            NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(customNotificationObserver, true)

        }

    }

    /**
     * A weak reference, so the app does not keep an activity alive. It is only ever replaced,
     * never cleared, which is why the observer also checks isFinishing and isDestroyed.
     */
    private var currentActivity: WeakReference<Activity>? = null
    private fun createSDKOption(): SDKOptions {
        // Default options with nothing overridden.
        return SDKOptions()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        Reflection.unseal(base)
        // Runs before onCreate, so the extra dex files are loaded before any code that needs them.
        MultiDex.install(baseContext)
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity?) = Unit
    override fun onActivityDestroyed(activity: Activity?) = Unit
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) = Unit
    override fun onActivityStopped(activity: Activity?) = Unit
    override fun onActivityPaused(activity: Activity?) = Unit
    override fun onActivityResumed(activity: Activity?) {
        // A null activity yields a reference whose get() returns null, so the observer then shows
        // nothing.
        currentActivity = WeakReference(activity)

    }
}
