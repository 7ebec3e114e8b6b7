/*
 * Debounced click handler that opens the shared value editor in doctor-name mode, seeded from the
 * activity's case detail.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.view.View
import android.widget.Checkable
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.setLastClickTime
import com.caldezo.onlinemedicine.ui.common.EditValueActivity

class DoctorNameClickListener(private val thisSingleClick: View, private val time: Long, private val activity: EditCasesActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        //防重复点击绑定
        if ((currentClickTime - thisSingleClick.getLastClickTime()) > time
            || thisSingleClick is Checkable) {
            thisSingleClick.setLastClickTime(currentClickTime)
            val item = thisSingleClick as SuperTextView
            // The doctor value goes in as it is, so it is null when caseDetail or its doctor is
            // null.
            EditValueActivity.start(activity, EditValueActivity.CHANGE_DOCTOR_NAME, activity.caseDetail?.doctor)           
        }
    }
}
