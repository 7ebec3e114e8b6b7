/*
 * Exercises the appointment booking form. A form is launched with the extras a doctor detail
 * screen would pass. The time and case pickers it opens for results are then launched by hand, and
 * their results are delivered back as the system would deliver them. The first test books a full
 * appointment and checks the record posted to the test server. The second covers the form's
 * validation order, time before case, and the time grid's rule that allows a single selected
 * on-duty slot.
 */
package com.caldezo.onlinemedicine.ui.consult.appointment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ui.user.appointment.MyAppointmentActivity
import com.caldezo.onlinemedicine.ui.user.cases.MyCasesActivity
import kotlinx.android.synthetic.main.activity_consult_appointment.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ConsultAppointmentTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The booking form as the doctor detail opens it for 李华's 图文问诊. */
    private fun form(): ConsultAppointmentActivity {
        // Signing in before launch gives the form's requests a session.
        signIn()
        val intent = Intent(app, ConsultAppointmentActivity::class.java)
            .putExtra("avatar", server.baseUrl() + "avatar.png").putExtra("name", "李华").putExtra("doctorId", 2)
            .putExtra("serverId", "3").putExtra("price", "30.00").putExtra("serverName", "图文问诊")
        return launch(ConsultAppointmentActivity::class.java, intent)
    }

    /** A tap after the 800 ms click window has passed. */
    private fun tap(v: View) {
        // Without this reset, a second tap on the same view within the window would be dropped.
        v.lastClickTime = 0
        v.performClick()
    }

    /** Opens the screen [form] started for a result with [code] (as the system would), after a tap on [control]. */
    private fun <T : Activity> picker(form: Activity, control: View, code: Int, cls: Class<T>): T {
        tap(control)
        // Taking the request consumes it, so each call sees only the request started by this tap;
        // the request code is checked before the screen is launched from its intent.
        val request = shadowOf(form).nextStartedActivityForResult
        assertEquals(code, request.requestCode)
        return launch(cls, request.intent)
    }

    private fun returnTo(form: Activity, picker: Activity) {
        // A finishing picker has already set its result; only then are its code and intent
        // forwarded to the form's onActivityResult.
        waitFor("the picker to close") { picker.isFinishing }
        shadowOf(form).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /**
     * Request code 852 opens the time grid; waiting for position 20 makes sure every slot the
     * tests tap is bound.
     */
    private fun timeScreen(form: ConsultAppointmentActivity) =
        picker(form, form.selectTime, 852, AppointmentTimeActivity::class.java).also { t ->
            waitFor("the plan grid") { grid(t).findViewHolderForAdapterPosition(20) != null }
        }

    private fun grid(t: AppointmentTimeActivity) = t.findViewById<RecyclerView>(R.id.timeList)
    /**
     * The holder's date text is the view whose colour marks selection.
     */
    private fun slot(t: AppointmentTimeActivity, position: Int) =
        (grid(t).findViewHolderForAdapterPosition(position) as AppointmentTimeActivity.Holder).tvDate
    private fun confirmTime(t: AppointmentTimeActivity) = tap(t.findViewById(R.id.confirm))

    /** The text colours of the grid's slots at [positions] once the grid has redrawn. */
    private fun colours(t: AppointmentTimeActivity, vararg positions: Int): List<Int> {
        // Colours are read only after layout and adapter updates settle, because a tap changes the
        // adapter before the views redraw.
        waitFor("the grid to redraw") { !grid(t).isLayoutRequested && !grid(t).hasPendingAdapterUpdates() }
        return positions.map { slot(t, it).currentTextColor }
    }

    @Test
    fun bookingWithTimeAndCasePostsOrderAndOpensMyAppointments() {
        val f = form()
        // The text itself is the assertion message, so a failure names the missing label.
        listOf("图文问诊-李华", "与李华进行图文问诊", "￥30.00").forEach { assertTrue(it, it in texts(f)) }

        val t = timeScreen(f)
        tap(slot(t, 14)) // plan "101010100000001010100": day 1 evening is on duty
        confirmTime(t)
        returnTo(f, t)
        // The label joins slot 14's date and week with the evening text; it must match both the
        // form row and the order_date sent.
        val label = t.timeDataList[14].let { "${it.date} ${it.week} 晚上" }
        assertEquals(label, f.selectTime.rightString)

        // Request code 147 opens the case list, and it arrives in selectMode.
        val cases = picker(f, f.selectCase, 147, MyCasesActivity::class.java)
        assertTrue(cases.intent.getBooleanExtra("selectMode", false))
        waitFor("the cases") { cases.findViewById<RecyclerView>(R.id.casesList).findViewHolderForAdapterPosition(0) != null }
        tap((cases.findViewById<RecyclerView>(R.id.casesList).findViewHolderForAdapterPosition(0) as MyCasesActivity.Holder).caseCard)
        returnTo(f, cases)
        assertEquals("张三", f.selectCase.rightString)

        // Confirm posts the booking; success shows a toast, starts MyAppointmentActivity and
        // finishes the form.
        tap(f.confirm)
        waitFor("the booking") { toast() == "预约成功" }
        assertEquals(MyAppointmentActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(f.isFinishing)
        val booked = server.data().getAsJsonArray("appointments").last().asJsonObject
        // Doctor 2 comes from the extra, case 1 from the first case picked, and service 3 from the
        // serverId string.
        assertEquals(listOf(2, 1, 3), listOf("doctor_id", "cases_id", "service_id").map { booked.get(it).asInt })
        assertEquals(label, booked.get("order_date").asString)
    }

    @Test
    fun timeGridAllowsOneOnDutySlotAndFormAsksForTimeThenCase() {
        val f = form()
        // With nothing picked, confirm asks for a time first.
        tap(f.confirm)
        assertEquals("请选择时间", toast())

        val t = timeScreen(f)
        confirmTime(t)
        assertEquals("尚未选择任何时间", toast())
        // Slot 1 is off duty and refused with a toast; slot 2 turns white when picked and black
        // again on a second tap, so a repeat tap deselects.
        tap(slot(t, 1))
        assertEquals("非值班时间,请选择其他时间", toast())
        tap(slot(t, 2))
        assertEquals(listOf(Color.WHITE), colours(t, 2))
        tap(slot(t, 2))
        assertEquals(listOf(Color.BLACK), colours(t, 2))
        confirmTime(t)
        assertEquals("尚未选择任何时间", toast())
        // Picking slot 4 and then slot 6 leaves only slot 6 white, so a new pick replaces the old
        // one; colours(t) with no positions only waits for the redraw between taps.
        tap(slot(t, 4))
        colours(t)
        tap(slot(t, 6))
        assertEquals(listOf(Color.BLACK, Color.WHITE), colours(t, 4, 6))
        confirmTime(t)
        returnTo(f, t)
        assertEquals(t.timeDataList[6].let { "${it.date} ${it.week} 上午" }, f.selectTime.rightString)

        // A time is set but no case is, so the next prompt asks for a case.
        tap(f.confirm)
        assertEquals("请选择病历", toast())

        // a second visit starts with nothing picked, as the grid shows
        val again = timeScreen(f)
        confirmTime(again)
        assertEquals("尚未选择任何时间", toast())
    }
}
