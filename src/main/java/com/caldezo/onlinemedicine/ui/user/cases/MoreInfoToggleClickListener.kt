/*
 * Shows or hides the optional moreInfoLayout section after a throttled tap. The tapped TextView's
 * label switches to match the new state.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.gone
import com.caldezo.onlinemedicine.ext.setLastClickTime
import com.caldezo.onlinemedicine.ext.visiable

internal class MoreInfoToggleClickListener(
    private val target: View,
    private val time: Long,
    private val activity: EditCasesActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val t = System.currentTimeMillis()
        // A tap passes when more than `time` ms have passed since the last recorded one, or when
        // target is Checkable.
        if (t - getLastClickTime(target) > time || target is Checkable) {
            setLastClickTime(target, t)
            target as TextView

            val moreInfoLayout = activity.findViewById<LinearLayout>(R.id.moreInfoLayout)
            // Only VISIBLE counts as open, so a layout that is INVISIBLE or GONE is shown on the
            // next tap.
            if (moreInfoLayout.visibility == View.VISIBLE) {
                activity.findViewById<LinearLayout>(R.id.moreInfoLayout).gone()
                target.text = "填写更多信息"
            } else {
                activity.findViewById<LinearLayout>(R.id.moreInfoLayout).visiable()
                target.text = "以下信息选填"
            }
        }
    }

}
