/*
 * Hosts one of three pickers, chosen by the int "code" extra, in a single fragment container under
 * a matching toolbar title. The companion start methods are the entry points: they put the code
 * and an optional "hid" extra in the intent and launch for a result. The code also serves as the
 * request code, so the caller can tell which picker replied. A missing or negative code shows a
 * toast and closes the screen.
 */
package com.caldezo.onlinemedicine.ui.picker

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.ui.picker.fragment.city.CityPickerFragment
import com.caldezo.onlinemedicine.ui.picker.fragment.hospital.HospitalPickerFragment
import kotlinx.android.synthetic.main.activity_picker.*

class PickerActivity : BaseActivity() {
    override val layoutId = R.layout.activity_picker

    override fun initViews(savedInstanceState: Bundle?) {
        // -1 is returned when "code" is absent, so the check below also catches that case.
        val code = intent.getIntExtra("code", -1)
        if (code < 0) {
            toast("非法参数")
            finish()
            return
        }
        // A non-negative code matching no constant leaves the container empty and the toolbar
        // title unset.
        when (code) {
            CITY_PICKER_CODE -> {
                toolBar.setTitle("选择城市")
                supportFragmentManager.beginTransaction()
                    .add(fragmentContainer.id, CityPickerFragment())
                    .commit()
                
            }
            HOSPITAL_PICKER_CODE -> {
                toolBar.setTitle("选择医院")
                supportFragmentManager.beginTransaction()
                    .add(fragmentContainer.id, HospitalPickerFragment.newInstance())
                    .commit()

            }
            // Reuses the hospital picker fragment; only the title and the -1 passed to newInstance
            // differ.
            DEPARTMENT_PICKER_CODE -> {
                toolBar.setTitle("选择科室")
                supportFragmentManager.beginTransaction()
                    .add(fragmentContainer.id, HospitalPickerFragment.newInstance(-1))
                    .commit()
            }
        }
    }

    companion object {
        const val CITY_PICKER_CODE = 1234
        const val HOSPITAL_PICKER_CODE = 5678
        const val DEPARTMENT_PICKER_CODE = 1478
        fun start(activity: AppCompatActivity, code: Int, hospitalId: Int? = null) {
            val intent = Intent(activity, PickerActivity::class.java)
            intent.putExtra("code", code)
            // "hid" is put only when an id is given, so a reader can tell an absent id from a
            // present one.
            hospitalId?.apply {
                intent.putExtra("hid", hospitalId)
            }
            activity.startActivityForResult(intent, code)
        }

        /**
         * Launching through the fragment sends the result to that fragment's onActivityResult
         * instead of the activity's.
         */
        fun start(fragment: Fragment, code: Int, hospitalId: Int? = null) {
            val intent = Intent(fragment.activity, PickerActivity::class.java)
            intent.putExtra("code", code)
            hospitalId?.apply {
                intent.putExtra("hid", hospitalId)
            }
            fragment.startActivityForResult(intent, code)
        }
    }
}
