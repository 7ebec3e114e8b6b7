/*
 * Debounced click handler that opens the shared value editor in CHANGE_MATHER_NAME mode, seeded
 * with caseDetail's matherName.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.view.View
import android.widget.Checkable
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.setLastClickTime
import com.caldezo.onlinemedicine.ui.common.EditValueActivity

class MatherNameClickListener(private val thisSingleClick: View, private val time: Long, private val activity: EditCasesActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        //防重复点击绑定
        if ((currentClickTime - thisSingleClick.getLastClickTime()) > time
            || thisSingleClick is Checkable) {
            thisSingleClick.setLastClickTime(currentClickTime)
            // The cast throws if the bound view is not a SuperTextView.
            val item = thisSingleClick as SuperTextView
            EditValueActivity.start(activity, EditValueActivity.CHANGE_MATHER_NAME, activity.caseDetail?.matherName)           
        }
    }
}
