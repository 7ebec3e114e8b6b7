/*
 * Shorthands that set a view to VISIBLE or GONE, plus a Java-callable wrapper.
 */
package com.caldezo.onlinemedicine.ext

import android.view.View

fun View.visiable() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

@JvmName("visiableView")
fun visiable(view: View) {
    view.visiable()
}
