/*
 * Saves two number-picker values as the ga value on the case detail, the model and the ga row.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.content.DialogInterface
import android.widget.NumberPicker
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.R

internal class EditCasesBirthDateListener constructor(private val weekPicker: NumberPicker,
                                                      private val dayPicker: NumberPicker,
                                                      private val activity: EditCasesActivity,
                                                      private val week: Int,
                                                      private val day: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Formatted as week, plus sign, day: pickers at 38 and 2 give "38+2".
        val ga = "${weekPicker.value}+${dayPicker.value}"
        // The safe call skips this write when caseDetail is null, while the model copy and the row
        // below still update.
        activity.caseDetail?.ga = ga
        activity.model.caseInfo.ga = ga
        activity.findViewById<SuperTextView>(R.id.ga).setRightString(ga)
    }
}
