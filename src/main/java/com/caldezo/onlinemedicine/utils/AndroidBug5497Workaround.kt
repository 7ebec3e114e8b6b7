package com.caldezo.onlinemedicine.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * 解决全屏或沉浸式状态栏下adjustResize失效、软键盘遮挡输入框的问题
 *
 * Watches the window's visible area and, while the soft keyboard covers part of it, shrinks the
 * content view to the part left visible; it restores the full height when the keyboard closes.
 * Call assistActivity after setContentView.
 */
class AndroidBug5497Workaround private constructor(activity: Activity) {

    companion object {
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }

    private val childOfContent: View =
        (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
    private var usableHeightPrevious = 0

    init {
        // The listener keeps this object alive for as long as the view tree exists.
        childOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow == usableHeightPrevious) return
        val layoutParams: ViewGroup.LayoutParams = childOfContent.layoutParams
        val usableHeightSansKeyboard = childOfContent.rootView.height
        val heightDifference = usableHeightSansKeyboard - usableHeightNow
        // A difference over a quarter of the screen is taken to be the keyboard; smaller ones are
        // bars, so the content gets the full height again.
        layoutParams.height = if (heightDifference > usableHeightSansKeyboard / 4) {
            usableHeightSansKeyboard - heightDifference
        } else {
            usableHeightSansKeyboard
        }
        childOfContent.requestLayout()
        usableHeightPrevious = usableHeightNow
    }

    /**
     * Height of the window area the keyboard leaves visible, counted from the top of the screen.
     */
    private fun computeUsableHeight(): Int {
        val r = Rect()
        childOfContent.getWindowVisibleDisplayFrame(r)
        return r.bottom
    }
}
