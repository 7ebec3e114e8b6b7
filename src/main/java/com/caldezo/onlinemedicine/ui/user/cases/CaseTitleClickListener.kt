/*
 * Opens the title editor for a tapped case title row, throttled by elapsed time on the
 * constructor's view.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.view.View
import android.widget.Checkable
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ui.common.EditValueActivity

class CaseTitleClickListener constructor(private val view: View,
                                         private val time: Long,
                                         private val activity: EditCasesActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val current = System.currentTimeMillis()
        // Ignore repeated clicks within the interval; checkable views always pass
        if (current - view.lastClickTime > time || view is Checkable) {
            view.lastClickTime = current
            // The current value comes from the caseTitle row's right-hand text, not from
            // caseDetail, so the editor shows whatever that row displays.
            EditValueActivity.start(activity, EditValueActivity.CHANGE_TITLE, activity.findViewById<SuperTextView>(R.id.caseTitle).rightString)
        }
    }

}
