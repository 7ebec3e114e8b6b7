package com.caldezo.onlinemedicine.ext

import android.view.View
import android.widget.Checkable

// <editor-fold desc="防止快速点击">

fun <T : View> T.singleClick(time: Long = 800, block: (T) -> Unit) {
    // Clicks within time milliseconds of the last accepted click are dropped. Checkable views
    // always pass, so their toggles are never swallowed.
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            // The time is kept per view in its tag and reads as 0 when unset, so the first click
            // always passes.
            val lastClickTime = this@singleClick.lastClickTime
            if (currentTime - lastClickTime > time || this@singleClick is Checkable) {
                this@singleClick.lastClickTime = currentTime
                block(this@singleClick)
            }
        }
    })
}

/**
 * Same debounce as above, but it forwards to an existing listener.
 */
fun <T : View> T.singleClick(onClickListener: View.OnClickListener, time: Long = 800) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime = this@singleClick.lastClickTime
            if (currentTime - lastClickTime > time || this@singleClick is Checkable) {
                this@singleClick.lastClickTime = currentTime
                onClickListener.onClick(this@singleClick)
            }
        }
    })
}

// 上次点击时间保存在view的tag中
var <T : View> T.lastClickTime: Long
    set(value) = setTag(1766613352, value)
    get() = getTag(1766613352) as? Long ?: 0

// Function forms of lastClickTime, for callers that read and write it explicitly; all of them use
// the same tag, so every form sees the same time. The JVM names differ from the property's
// accessors, which compile to the same signatures.
@JvmName("getLastClickTimeOf")
fun View.getLastClickTime(): Long = lastClickTime

@JvmName("setLastClickTimeOf")
fun View.setLastClickTime(time: Long) {
    lastClickTime = time
}

@JvmName("getLastClickTimeFor")
fun getLastClickTime(view: View): Long = view.lastClickTime

@JvmName("setLastClickTimeFor")
fun setLastClickTime(view: View, time: Long) {
    view.lastClickTime = time
}

// </editor-fold>
