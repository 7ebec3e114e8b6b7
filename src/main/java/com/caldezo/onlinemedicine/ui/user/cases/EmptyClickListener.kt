/*
 * Only throttles taps on `target` and records their time, then casts target to SuperTextView, so a
 * tap has no other effect.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.view.View
import android.widget.Checkable
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.setLastClickTime

internal class EmptyClickListener(
    private val target: View,
    private val time: Long
) : View.OnClickListener {
    override fun onClick(view: View) {
        val t = System.currentTimeMillis()
        if (t - getLastClickTime(target) > time || target is Checkable) {
            setLastClickTime(target, t)
            target as SuperTextView
        }
    }

}
