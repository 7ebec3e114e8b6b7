/*
 * Debounced click handler that offers a two-item single-choice dialog for the premature field,
 * shows the picked label on that row and saves its 1-based position as an Int.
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

class PrematureClickListener( private val thisSingleClick: View, private val time: Long, private val activity: EditCasesActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        //防重复点击绑定
        if ((currentClickTime - thisSingleClick.getLastClickTime()) > time
            || thisSingleClick is Checkable) {
            thisSingleClick.setLastClickTime(currentClickTime)
            val item = thisSingleClick as SuperTextView
            AlertDialog.Builder(activity as Context)
                .setSingleChoiceItems(
                    arrayOf("是", "否"), -1
                ) { di, i ->
                    when(i+1){
                        1-> { activity.findViewById<SuperTextView>(R.id.premature).setRightString("是") }
                        2-> { activity.findViewById<SuperTextView>(R.id.premature).setRightString("否") }
                    }
                    activity.model.caseInfo.premature = (i+1)
                    di.cancel()
                }
                .create().show()
        }
    }
}
