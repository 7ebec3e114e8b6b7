package com.caldezo.onlinemedicine.ext

import android.content.Context
import android.widget.Toast

import com.caldezo.onlinemedicine.App

fun Context.toast(value: String) {
    Toast.makeText(this, value, Toast.LENGTH_SHORT).show()
}

/**
 * Uses the application context, so it can be called without an Activity.
 */
fun toast(value: String) {
    App.INSTANCE.toast(value)
}

/**
 * For messages that may be null, such as Throwable.message; null shows an empty toast.
 */
@JvmName("toastNullable")
fun toast(value: String?) {
    App.INSTANCE.toast(value.orEmpty())
}

/**
 * Shows the toast from the given context.
 */
@JvmName("toastIn")
fun toast(context: Context, value: String?) {
    context.toast(value.orEmpty())
}

/**
 * Shows this string, using the application context like toast(value).
 */
@JvmName("toastSelf")
fun String?.toast() {
    toast(this)
}
