/*
 * Tests the doctor detail screen, which loads a doctor by id and shows the profile, a duty grid
 * and services. On confirm it asks for consent through a dialog and then a web consent page, and
 * only after that opens the booking or order screen. confirmAndConsent replays that chain by hand:
 * tap, press the dialog's positive button, launch the requested BrowserActivity, answer through
 * its bridge or finish it, and feed the result back. Offline doctor 2 leads to appointment
 * booking, online doctor 1 to the order screen, and a missing or unknown id closes the screen with
 * a toast.
 */
package com.caldezo.onlinemedicine.ui.consult.doctor

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ui.common.BrowserActivity
import com.caldezo.onlinemedicine.ui.consult.appointment.ConsultAppointmentActivity
import com.caldezo.onlinemedicine.ui.consult.order.ConsultOrderActivity
import kotlinx.android.synthetic.main.activity_doctor_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class DoctorDetailTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(id: Int?): DoctorDetailActivity {
        signIn()
        val intent = Intent(app, DoctorDetailActivity::class.java)
        if (id != null) intent.putExtra("id", id)
        return launch(DoctorDetailActivity::class.java, intent)
    }

    /**
     * The screen counts as loaded once the second service row is bound.
     */
    private fun loaded(id: Int) = open(id).also { a ->
        waitFor("the doctor's services") { a.serviceList.findViewHolderForAdapterPosition(1) != null }
    }

    /** A tap after the 800 ms click window has passed. */
    private fun tap(v: View) {
        v.lastClickTime = 0
        v.performClick()
    }

    private fun pickService(a: DoctorDetailActivity, position: Int) =
        tap(a.serviceList.findViewHolderForAdapterPosition(position)!!.itemView)

    /**
     * Waits for the next activity started from the application context and consumes it.
     */
    private fun started(): Intent {
        var next: Intent? = null
        waitFor("an activity to start") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /** Confirm, 确定 in the consent dialog, then the consent page answers through its JS bridge. */
    private fun confirmAndConsent(a: DoctorDetailActivity, agree: Boolean = true) {
        tap(a.confirm)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button starts the consent page asynchronously, so the request is peeked
        // before it is taken.
        waitFor("the consent page") { shadowOf(a).peekNextStartedActivityForResult() != null }
        val request = shadowOf(a).nextStartedActivityForResult
        // Discards the matching entry on the application's queue, so a later started() sees the
        // next screen rather than this page.
        shadowOf(app).nextStartedActivity
        assertEquals(147, request.requestCode)
        val page = launch(BrowserActivity::class.java, request.intent)
        // When agree is false the page is finished directly instead of calling agree, and the test
        // then expects no next screen.
        if (agree) {
            val bridge = shadowOf(page.findViewById<WebView>(R.id.webView)).getJavascriptInterface("appClient")
            (bridge as BrowserActivity.AndroidJs).agree()
        } else page.finish()
        waitFor("the consent page to close") { page.isFinishing }
        shadowOf(a).receiveResult(request.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    @Test
    fun offlineDoctorShowsDetailAndBooksPictureConsultAfterConsent() {
        val a = loaded(2)
        val shown = texts(a)
        listOf("李华", "副主任医师 | 儿科", "离线", "擅长儿童常见病、多发病的诊治。").forEach { assertTrue(it, it in shown) }
        // The loading view's text must be gone once the doctor is shown.
        assertFalse("loading view left over", "正在加载中" in shown)
        // the plan "101010100000001010100": seven on-duty slots of 21 are highlighted
        val cells = (0 until 21).map { (a.timeList.findViewHolderForAdapterPosition(it) as DoctorDetailActivity.Holder).tvDate }
        // The plan has seven on-duty characters among 21, each drawn white, and slot 0 is one of
        // them.
        assertEquals(7, cells.count { it.currentTextColor == Color.WHITE })
        assertEquals(Color.WHITE, cells[0].currentTextColor)

        // Service 1 is not open: it shows a toast and leaves the confirm prompt unchanged. Service
        // 0 puts its name on the button and shows its intro.
        pickService(a, 1)
        assertEquals("该服务暂未开放", toast())
        assertEquals("请选择服务", a.confirm.centerString)
        pickService(a, 0)
        assertEquals("图文描述病情，医生在线回复。", a.serverIntroduce.text.toString())
        assertEquals("图文问诊", a.confirm.centerString)

        // The agreement text opens the consent page directly, not for a result.
        tap(a.tvAgree)
        started().let {
            assertEquals(BrowserActivity::class.java.name, it.component!!.className)
            assertEquals("知情书", it.getStringExtra("title"))
            assertTrue(it.getStringExtra("url")!!.endsWith("/h5/#/Knowing"))
        }

        // After consent, the booking screen receives the doctor id, service id, price, service
        // name and doctor name as extras.
        confirmAndConsent(a)
        val next = started()
        assertEquals(ConsultAppointmentActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("doctorId", -1))
        assertEquals("3", next.getStringExtra("serverId"))
        assertEquals("30.00", next.getStringExtra("price"))
        assertEquals("图文问诊", next.getStringExtra("serverName"))
        assertEquals("李华", next.getStringExtra("name"))
    }

    @Test
    fun onlineDoctorGoesToOrderOnlyAfterAServiceAndConsent() {
        val a = loaded(1)
        // Confirm with no service shows a toast and opens no dialog.
        tap(a.confirm)
        assertEquals("请选择需要的服务", toast())
        assertNull(ShadowDialog.getLatestDialog())

        pickService(a, 0) // 图文问诊, type 2, doctor online
        // A declined consent starts nothing; agreeing afterwards opens the order screen.
        confirmAndConsent(a, agree = false)
        assertNull(shadowOf(app).nextStartedActivity)
        confirmAndConsent(a)
        assertEquals(ConsultOrderActivity::class.java.name, started().component!!.className)

        // For this doctor service 1 is open, and it passes its own serverId and price.
        pickService(a, 1) // 电话咨询, type 3
        confirmAndConsent(a)
        started().let {
            assertEquals(ConsultOrderActivity::class.java.name, it.component!!.className)
            assertEquals("2", it.getStringExtra("serverId"))
            assertEquals("50.00", it.getStringExtra("price"))
        }
    }

    @Test
    fun missingOrUnknownDoctorToastsAndCloses() {
        // A missing id toasts immediately and finishes; an unknown id closes only after the server
        // answers.
        val missing = open(null)
        assertTrue(ShadowToast.showedToast("指定医生不存在"))
        assertTrue(missing.isFinishing)

        val unknown = open(99)
        waitFor("the screen to close") { unknown.isFinishing }
        assertEquals("医生不存在", toast())
    }
}
