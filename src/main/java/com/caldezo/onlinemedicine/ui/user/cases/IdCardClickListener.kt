/*
 * Opens the text editor for the ID card field, skipping taps that arrive within time milliseconds
 * of the previous accepted tap on view.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.view.View
import android.widget.Checkable
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ui.common.EditValueActivity

class IdCardClickListener constructor(private val view: View,
                                      private val time: Long,
                                      private val activity: EditCasesActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val current = System.currentTimeMillis()
        // Ignore repeated clicks within the interval; checkable views always pass
        if (current - view.lastClickTime > time || view is Checkable) {
            view.lastClickTime = current
            // Prefills with caseDetail's idCard, which is null when caseDetail is null.
            EditValueActivity.start(activity, EditValueActivity.CHANGE_ID_CARD, activity.caseDetail?.idCard)
        }
    }

}
