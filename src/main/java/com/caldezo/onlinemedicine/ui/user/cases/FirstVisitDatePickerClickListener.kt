/*
 * Lets the user pick the first visit date from a date picker, after a throttled tap. The date is
 * built as a zero-padded year-MM-dd string and checked against today.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.view.View
import android.widget.Checkable
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.getLastClickTime
import com.caldezo.onlinemedicine.ext.setLastClickTime
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.utils.TimeUtil
import com.ycuwq.datepicker.date.DatePickerDialogFragment
import java.util.Date

internal class FirstVisitDatePickerClickListener(
    private val target: View,
    private val time: Long,
    private val activity: EditCasesActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val t = System.currentTimeMillis()
        // A tap passes when more than `time` ms have passed since the last recorded one, or when
        // target is Checkable.
        if (t - getLastClickTime(target) > time || target is Checkable) {
            setLastClickTime(target, t)
            // Throws ClassCastException unless target is a SuperTextView.
            target as SuperTextView

            // The chosen date, when not in the future, goes to both the checkDate label and
            // caseInfo.first_visit_date.
            val picker = DatePickerDialogFragment()
            picker.setOnDateChooseListener(object : DatePickerDialogFragment.OnDateChooseListener {
                override fun onDateChoose(year: Int, month: Int, day: Int) {
                    val monthString = month.toString()
                    val firstVisitMonth = if (month < 10) "0$monthString" else monthString
                    val dayString = day.toString()
                    val firstVisitDay = if (day < 10) "0$dayString" else dayString
                    // Padding each part to two digits keeps the string the same width as the
                    // yyyy-MM-dd form it is compared with; month 3 and day 7 become year-03-07.
                    val firstVisitDate = "$year-$firstVisitMonth-$firstVisitDay"
                    // A day after today is refused with a toast, and the previous first visit date
                    // is kept.
                    if (firstVisitDate > TimeUtil.stampToDate("yyyy-MM-dd", Date())) {
                        toast("请输入正确时间")
                        // Returning here skips both writes, so neither the checkDate label nor
                        // first_visit_date changes.
                        return
                    }
                    activity.findViewById<SuperTextView>(R.id.checkDate).setRightString(firstVisitDate)
                    activity.model.caseInfo.first_visit_date = firstVisitDate
                }
            })

            // The picker is shown through the activity's framework fragmentManager under the tag
            // firstVisitPicker.
            picker.show(activity.fragmentManager, "firstVisitPicker")
        }
    }

}
