/*
 * Debounced click handler that opens the shared value editor in hospital-number mode.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.view.View
import android.widget.Checkable
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.setLastClickTime
import com.caldezo.onlinemedicine.ui.common.EditValueActivity

class HospitalNumClickListener(private val thisSingleClick: View, private val time: Long, private val activity: EditCasesActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        //防重复点击绑定
        if ((currentClickTime - thisSingleClick.getLastClickTime()) > time
            || thisSingleClick is Checkable) {
            thisSingleClick.setLastClickTime(currentClickTime)
            val item = thisSingleClick as SuperTextView
            // toString() turns a missing caseDetail into the text "null".
            EditValueActivity.start(activity, EditValueActivity.CHANGE_HOSPITAL_NUM, activity.caseDetail?.hospitalNum.toString())           
        }
    }
}
