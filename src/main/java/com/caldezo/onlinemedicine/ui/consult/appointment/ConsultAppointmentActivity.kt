/*
 * Books a consultation with a doctor once the user has picked an appointment time and a medical
 * case. Doctor and service details arrive as intent extras and are only displayed. The time and
 * case pickers are started for a result, and onActivityResult writes what they return into fields.
 * The confirm handler checks those fields before calling addAppointment. Neither picker has to
 * finish before the other, but both must return before confirm goes on to the request.
 */
package com.caldezo.onlinemedicine.ui.consult.appointment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Checkable

import com.bumptech.glide.Glide
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.repo.UserRemoteRepo
import com.caldezo.onlinemedicine.ui.consult.consultModule
import com.caldezo.onlinemedicine.ui.user.appointment.MyAppointmentActivity
import com.caldezo.onlinemedicine.ui.user.cases.MyCasesActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import com.caldezo.onlinemedicine.ext.dataConvert
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import kotlinx.android.synthetic.main.activity_consult_appointment.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class ConsultAppointmentActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_consult_appointment
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(consultModule)
    }
    private val repo: UserRemoteRepo by instance()
    private var appointmentTimeId = -1
    /**
     * Stays null until a case is picked. Confirm treats null or any value of 0 or below as no case
     * chosen.
     */
    private var caseId: Int? = null
    /**
     * An empty string means no time has been picked. Otherwise it holds the picker's timeTitle,
     * which is sent unchanged as the appointment value.
     */
    private var appointmentValue = ""

    override fun initViews(savedInstanceState: Bundle?) {
        transparentStatusBar(statusBarView, true)
        rootLayout.setBackgroundResource(R.color.colorPrimary)
        toolBar.setTitle("预约")

        // Defaults to -1 when the extra is absent, which the confirm check rejects because it is
        // not above 0.
        val doctorId = intent.getIntExtra("doctorId", -1)
        val serverName = intent.getStringExtra("serverName")
        val serverId = intent.getStringExtra("serverId")
        val avatar = intent.getStringExtra("avatar")
        val name = intent.getStringExtra("name")
        val price = intent.getStringExtra("price")

        Glide.with(this).load(avatar).into(this.avatar)
        orderTitle.text = "$serverName-$name"
        orderDescription.text = "与${name}进行${serverName}"
        this.price.text = "￥$price"

        toolBar.setBackgroundResource(R.color.transparent)
        // clicks within 800 ms of the previous one are ignored
        selectTime.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The last accepted click is kept on the view itself. Example: an accepted click at
            // t=1000 means a click at 1500 is dropped (500 is not over 800), while one at 1900
            // passes. Checkable views skip the window entirely.
            if (currentTimeMillis - it.lastClickTime > 800 || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                AppointmentTimeActivity.start(this, doctorId)
            }
        }
        selectCase.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.lastClickTime > 800 || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                // SELECT_MODE_CODE is the request code that onActivityResult matches to read the
                // chosen case back.
                MyCasesActivity.start(this, MyCasesActivity.SELECT_MODE_CODE)
            }
        }
        confirm.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.lastClickTime > 800 || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                // The time is checked first, so with nothing picked only the time prompt is shown.
                if (appointmentValue.isEmpty()) {
                    toast("请选择时间")
                } else if (doctorId <= 0 || serverId.isEmpty() || caseId == null || caseId!! <= 0) {
                    toast("请选择病历")
                } else {
                    // Needs a stored token; if AppConfig.token is null, the !! throws before any
                    // request is sent.
                    repo.service.addAppointment(
                        AppConfig.token!!,
                        doctorId,
                        caseId!!,
                        serverId.toInt(),
                        appointmentValue
                    )
                        .dataConvert()
                        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                        .subscribe {
                            when (it) {
                                is Result.Failure -> toast(it.error.message)
                                is Result.Success -> {
                                    toast("预约成功")
                                    // Finishing after the navigation keeps Back from returning to
                                    // this filled-in form.
                                    go2Activity(MyAppointmentActivity::class.java)
                                    finish()
                                }
                            }
                        }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Any result other than RESULT_OK, such as a cancelled picker, leaves the earlier
            // selection untouched.
            resultCode == Activity.RESULT_OK -> when (requestCode) {
                AppointmentTimeActivity.CHOOSE_TIME -> {
                    val timeTitle = data?.getStringExtra("timeTitle")
                    selectTime.setRightString(timeTitle)
                    // A RESULT_OK reply without a timeTitle extra would throw here.
                    appointmentValue = timeTitle!!
                }
                MyCasesActivity.SELECT_MODE_CODE -> {
                    // No data gives null and a missing extra gives -1, and confirm rejects both.
                    caseId = data?.getIntExtra("id", -1)
                    selectCase.setRightString(data?.getStringExtra("name"))
                }
            }
        }
    }

}
