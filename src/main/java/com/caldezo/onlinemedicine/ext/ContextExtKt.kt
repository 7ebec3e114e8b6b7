/*
 * Helpers that build and start activity intents: opening the browser screen with a title and url,
 * opening any activity class with optional extras, returning to the main screen, opening the
 * dialer, and forcing a fresh login. Calls without a context go through App.INSTANCE, the
 * application context, so their intents carry FLAG_ACTIVITY_NEW_TASK. The overloads that take a
 * context only delegate to the extension forms.
 */
package com.caldezo.onlinemedicine.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.caldezo.onlinemedicine.App
import com.caldezo.onlinemedicine.ui.common.BrowserActivity
import com.caldezo.onlinemedicine.ui.login.LoginActivity
import com.caldezo.onlinemedicine.ui.main.MainActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService

//打开浏览器
fun openUrl(title: String = "加载中", url: String?, args: String? = null) {
    // A null or empty url returns without starting anything.
    if (url == null || url.isNullOrEmpty()) return
    // Any start failure, such as no matching activity, is printed and swallowed.
    try {
        val intent = Intent(App.INSTANCE, BrowserActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("url", url)
        if (args != null) {
            intent.putExtra("args", args)
        }
        // Needed because the intent is started from the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        App.INSTANCE.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

//跳转到指定activity
fun Context.go2Activity(value: Class<*>, bundle: Bundle? = null) {
    try {
        val intent = Intent(App.INSTANCE, value)
        // Added for every context, because the no-context overload below calls this on
        // App.INSTANCE.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

//跳转
fun go2Activity(value: Class<*>, bundle: Bundle? = null) {
    App.INSTANCE.go2Activity(value, bundle)
}

//重新登录
fun Context.reLogin(userClick: Boolean = false) {
    AppConfig.logout()
    // The expiry toast is skipped when the user chose to log out, and it is posted to the main
    // looper so a background caller can still show it.
    if (!userClick) {
        Handler(Looper.getMainLooper()).post {
            toast("登录过期，请重新登录")
        }
    }
    val intent = Intent(this, LoginActivity::class.java)
    // Clearing the task drops all existing activities, so back cannot return to screens that
    // needed the login.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(intent)

    NIMClient.getService(AuthService::class.java).logout()
}

//回到首页
fun Context.goHome(bundle: Bundle? = null) {
    val intent = Intent(this, MainActivity::class.java)
    if (bundle != null) intent.putExtras(bundle)
    // These are the same flags as reLogin, so the main screen starts as the root of a cleared
    // task.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(intent)
}

//拨打电话
fun Context.startCall(tel: String) {
    val intent = Intent(Intent.ACTION_DIAL)
    // ACTION_DIAL opens the dialer with the number filled in; the user places the call.
    intent.data = Uri.parse("tel:$tel")
    startActivity(intent)
}

//从指定context跳转到指定activity
@JvmName("go2ActivityFrom")
fun go2Activity(context: Context, value: Class<*>, bundle: Bundle?) {
    context.go2Activity(value, bundle)
}

//从指定context回到首页
fun goHome(context: Context) {
    context.goHome()
}
