/*
 * Debounced click handler that offers two choices in a single-choice dialog, shows the pick on the
 * pregnancy row and stores its 1-based position as a string.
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

class PregnancyClickListener( private val thisSingleClick: View, private val time: Long, private val activity: EditCasesActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        //防重复点击绑定
        if ((currentClickTime - thisSingleClick.getLastClickTime()) > time
            || thisSingleClick is Checkable) {
            thisSingleClick.setLastClickTime(currentClickTime)
            val item = thisSingleClick as SuperTextView
            AlertDialog.Builder(activity as Context)
                .setSingleChoiceItems(
                    arrayOf("顺产", "剖腹产"), -1
                ) { di, i ->
                    when(i+1){
                        1-> { activity.findViewById<SuperTextView>(R.id.pregnancy).setRightString("顺产") }
                        2-> { activity.findViewById<SuperTextView>(R.id.pregnancy).setRightString("剖腹产") }
                    }
                    // Unlike the Int fields, pregnancy takes a string, so the second item gives
                    // "2".
                    activity.model.caseInfo.pregnancy = (i+1).toString()
                    di.cancel()
                }
                .create().show()
        }
    }
}
