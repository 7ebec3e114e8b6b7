/*
 * Confirms and submits the edited case after a throttled tap on the submit row. A dialog warns
 * that the data cannot be changed after submission. Only the positive button copies the form
 * values into model.caseInfo and calls model.edit(id). The negative button hands the dialog to
 * EditCasesDismissListener.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Checkable
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.setLastClickTime

internal class CaseSubmitClickListener(
    private val target: View,
    private val time: Long,
    private val activity: EditCasesActivity,
    private val id: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val t = System.currentTimeMillis()
        // Same throttle as the other row listeners: more than `time` ms since the last recorded
        // click on target, or any Checkable target.
        if (t - getLastClickTime(target) > time || target is Checkable) {
            setLastClickTime(target, t)
            target as SuperTextView

            AlertDialog.Builder(activity as Context)
                .setTitle("提示")
                .setMessage("请确认填写的是正确的信息，提交后将不能再次修改")
                .setPositiveButton("确认",
                    DialogInterface.OnClickListener { dialog, which ->
                        activity.apply {
                            // The four fields are copied before model.edit(id), so edit is handed
                            // a caseInfo that already holds the current sickType, type and the
                            // allergy and describe texts.
                            model.caseInfo.identity_type = sickType.toString()
                            model.caseInfo.type_id = type
                            // The text is read when the user confirms, not when the submit row was
                            // tapped, so edits made while the dialog is open are still included.
                            model.caseInfo.allergy = findViewById<AppCompatEditText>(R.id.allergy).text.toString()
                            model.caseInfo.describe = findViewById<AppCompatEditText>(R.id.describe).text.toString()
                            model.edit(id)

                            dialog.dismiss()
                        }
                    }
                )
                .setNegativeButton("取消", EditCasesDismissListener)
                .create().show()

        }
    }

}
