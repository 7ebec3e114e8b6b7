/*
 * Opens the department picker from the edit-case screen, dropping taps that follow the last
 * accepted one on the stored view too quickly.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.view.View
import android.widget.Checkable
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ui.picker.PickerActivity

class DepartmentClickListener constructor(
    private val view: View,
    private val time: Long,
    private val activity: EditCasesActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val current = System.currentTimeMillis()
        // Ignore repeated clicks within the interval; checkable views always pass
        if (current - view.lastClickTime > time || view is Checkable) {
            // The stamp is set before launching, so with time 500 and a stamp at 1000 a tap at
            // 1300 is rejected.
            view.lastClickTime = current
            PickerActivity.start(activity, PickerActivity.DEPARTMENT_PICKER_CODE, -1)
        }
    }

}
