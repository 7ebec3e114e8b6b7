/*
 * Debounced click handler that shows a two-item single-choice dialog, writes the picked label onto
 * the oxygen row and stores its 1-based position as an Int in caseInfo.oxygen.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.content.Context
import android.view.View
import android.widget.Checkable
import androidx.appcompat.app.AlertDialog
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.setLastClickTime

class OxygenClickListener( private val thisSingleClick: View, private val time: Long, private val activity: EditCasesActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        //防重复点击绑定
        if ((currentClickTime - thisSingleClick.getLastClickTime()) > time
            || thisSingleClick is Checkable) {
            thisSingleClick.setLastClickTime(currentClickTime)
            val item = thisSingleClick as SuperTextView
            AlertDialog.Builder(activity as Context)
                .setSingleChoiceItems(
                    arrayOf("无", "有"), -1
                ) { di, i ->
                    when(i+1){
                        1-> { activity.findViewById<SuperTextView>(R.id.oxygen).setRightString("无") }
                        2-> { activity.findViewById<SuperTextView>(R.id.oxygen).setRightString("有") }
                    }
                    activity.model.caseInfo.oxygen = (i+1)
                    di.cancel()
                }
                .create().show()
        }
    }
}
