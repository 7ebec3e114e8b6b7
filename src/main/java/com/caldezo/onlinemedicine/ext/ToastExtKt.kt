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
