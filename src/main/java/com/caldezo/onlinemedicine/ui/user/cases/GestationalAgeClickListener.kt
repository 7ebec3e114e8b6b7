/*
 * Opens the activity's birth date picker from the gestational age row, after a throttled tap. When
 * the row holds a weeks+days value, those two numbers are passed to the picker; otherwise the
 * picker opens with no arguments.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.view.View
import android.widget.Checkable
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.setLastClickTime

internal class GestationalAgeClickListener(
    private val target: View,
    private val time: Long,
    private val activity: EditCasesActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val t = System.currentTimeMillis()
        if (t - getLastClickTime(target) > time || target is Checkable) {
            setLastClickTime(target, t)
            target as SuperTextView

            // Expected format: weeks "+" days, e.g. "12+3"
            val gaRegex = Regex("\\d{1,2}\\+\\d")
            // The regex needs one or two digits, a plus sign and exactly one digit, so "12+3" and
            // "5+2" match but "12+10" or an empty string do not.
            if (gaRegex.matches(target.rightString)) {
                // dropLast(2) removes the plus sign and the single day digit, so "12+3" gives "12"
                // and "5+2" gives "5".
                val ga = activity.findViewById<SuperTextView>(R.id.ga).rightString.dropLast(2)
                // Dropping the week digits plus one for the plus sign leaves the day part, so
                // "12+3" minus 3 characters gives "3".
                val gaAdd = activity.findViewById<SuperTextView>(R.id.ga).rightString.drop(ga.length + 1)
                activity.showBirthDatePicker(ga.toInt(), gaAdd.toInt())
            } else {
                activity.showBirthDatePicker()
            }
        }
    }

}
