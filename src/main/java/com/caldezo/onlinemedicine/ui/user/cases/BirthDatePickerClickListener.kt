/*
 * Handles taps on the birth date row of the case editing screen, ignoring repeat taps that come
 * within `time` milliseconds of the last one recorded for `target`. When the activity's sickType
 * is 3, it opens a date picker. The chosen date is then written both to the birthDate label and to
 * model.caseInfo.birthDate. For any other sickType it only shows a toast saying the value is
 * worked out from the ID card.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.view.View
import android.widget.Checkable
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.setLastClickTime
import com.caldezo.onlinemedicine.ext.toast
import com.ycuwq.datepicker.date.DatePickerDialogFragment

internal class BirthDatePickerClickListener(
    private val target: View,
    private val time: Long,
    private val activity: EditCasesActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val t = System.currentTimeMillis()
        // The check passes when more than `time` ms have passed since the stored click time, and
        // it always passes for a Checkable target.
        if (t - getLastClickTime(target) > time || target is Checkable) {
            setLastClickTime(target, t)
            // The cast throws ClassCastException unless target is a SuperTextView, and after that
            // target is smart-cast to that type.
            target as SuperTextView
            if (activity.sickType != 3) {
                toast(activity, "该信息可根据身份证自动计算，无需填写")
            } else {
                val picker = DatePickerDialogFragment()
                picker.setOnDateChooseListener(object : DatePickerDialogFragment.OnDateChooseListener {
                    override fun onDateChoose(year: Int, month: Int, day: Int) {
                        val monthString = month.toString()
                        // Zero-padding gives a fixed-width year-MM-dd string, so month 3 and day 7
                        // become year-03-07, while 11 and 25 stay as year-11-25.
                        val birthDateMonth = if (month < 10) "0$monthString" else monthString
                        val dayString = day.toString()
                        val birthDateDay = if (day < 10) "0$dayString" else dayString
                        val birthDate = "$year-$birthDateMonth-$birthDateDay"
                        activity.findViewById<SuperTextView>(R.id.birthDate).setRightString(birthDate)
                        activity.model.caseInfo.birthDate = birthDate
                    }
                })

                picker.show(activity.fragmentManager, "birthDatePicker")
            }
        }
    }

}
