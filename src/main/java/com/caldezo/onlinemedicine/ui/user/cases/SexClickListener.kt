/*
 * Shows a three-option single-choice dialog for sex and passes the tapped index to the activity,
 * after the same time-based tap throttle.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.view.View
import android.widget.Checkable
import androidx.appcompat.app.AlertDialog
import com.caldezo.onlinemedicine.ext.lastClickTime

class SexClickListener constructor(private val view: View,
                                   private val time: Long,
                                   private val activity: EditCasesActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val current = System.currentTimeMillis()
        // Ignore repeated clicks within the interval; checkable views always pass
        if (current - view.lastClickTime > time || view is Checkable) {
            view.lastClickTime = current

            // Checked item -1 leaves no option preselected; the tapped option's index, 0 to 2 in
            // array order, goes to setSexText before the dialog is cancelled.
            AlertDialog.Builder(activity)
                .setSingleChoiceItems(arrayOf("未知性别", "男", "女"), -1) { dialog, which ->
                    activity.setSexText(which)
                    dialog.cancel()
                }.create().show()
        }
    }

}
