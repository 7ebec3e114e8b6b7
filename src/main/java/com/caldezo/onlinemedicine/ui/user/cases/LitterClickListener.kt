/*
 * Debounced click handler that shows a single-choice dialog of four labels, then mirrors the
 * chosen label on the litter row and stores its 1-based position in caseInfo.litter_index.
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

class LitterClickListener( private val thisSingleClick: View, private val time: Long, private val activity: EditCasesActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        //防重复点击绑定
        if ((currentClickTime - thisSingleClick.getLastClickTime()) > time
            || thisSingleClick is Checkable) {
            thisSingleClick.setLastClickTime(currentClickTime)
            val item = thisSingleClick as SuperTextView
            AlertDialog.Builder(activity as Context)
                .setSingleChoiceItems(
                    arrayOf("单", "双", "三", "四"), -1
                ) { di, i ->
                    when(i+1){
                        1-> { activity.findViewById<SuperTextView>(R.id.litter).setRightString("单") }
                        2-> { activity.findViewById<SuperTextView>(R.id.litter).setRightString("双") }
                        3-> { activity.findViewById<SuperTextView>(R.id.litter).setRightString("三") }
                        4-> { activity.findViewById<SuperTextView>(R.id.litter).setRightString("四") }
                    }
                    activity.model.caseInfo.litter_index = (i+1).toString()
                    // Closing at once means one tap both picks and dismisses.
                    di.cancel()
                }
                .create().show()
        }
    }
}
