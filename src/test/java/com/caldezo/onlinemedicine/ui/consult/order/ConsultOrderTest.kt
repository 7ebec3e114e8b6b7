/*
 * Covers the order screen for free and paid consultations. Each test launches the screen with the
 * doctor detail's extras, picks a case through a case list launched by hand, creates the order,
 * and then follows the app home, where My consults opens on a tab chosen by the outcome. The tab
 * is 1 for a free order, an unpaid bill or a refused order, and 2 after payment. The default
 * EventBus and RxPay.paidForTests are reset before and after every test, so neither carries over
 * between tests.
 */
package com.caldezo.onlinemedicine.ui.consult.order

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ui.main.MainActivity
import com.caldezo.onlinemedicine.ui.user.cases.MyCasesActivity
import com.caldezo.onlinemedicine.ui.user.consult.MyConsultActivity
import com.cuieney.sdk.rxpay.RxPay
import kotlinx.android.synthetic.main.activity_consult_order.*
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ConsultOrderTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Screens left by earlier tests stay registered on the default bus; each test gets its own. */
    @Before
    @After
    fun freshBus() {
        // Clearing the private static defaultInstance by reflection makes the next
        // EventBus.getDefault() build a new bus.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // With the flag false, payment fails unless a test sets it.
        RxPay.paidForTests = false
    }

    /** The order screen as the doctor detail opens it for 王明 (doctor 1, online). */
    private fun order(serverId: String, price: String, serverName: String): ConsultOrderActivity {
        signIn()
        val intent = Intent(app, ConsultOrderActivity::class.java)
            .putExtra("avatar", server.baseUrl() + "avatar.png").putExtra("name", "王明").putExtra("doctorId", 1)
            .putExtra("serverId", serverId).putExtra("price", price).putExtra("serverName", serverName)
        return launch(ConsultOrderActivity::class.java, intent)
    }

    /** A tap after the 800 ms click window has passed. */
    private fun tap(v: View) {
        v.lastClickTime = 0
        v.performClick()
    }

    private fun pickCase(o: ConsultOrderActivity) {
        tap(o.selectCase)
        val request = shadowOf(o).nextStartedActivityForResult
        // Request code 147 is the case list, started for a result.
        assertEquals(147, request.requestCode)
        val cases = launch(MyCasesActivity::class.java, request.intent)
        val list = cases.findViewById<RecyclerView>(R.id.casesList)
        waitFor("the cases") { list.findViewHolderForAdapterPosition(0) != null }
        tap((list.findViewHolderForAdapterPosition(0) as MyCasesActivity.Holder).caseCard)
        waitFor("the case list to close") { cases.isFinishing }
        // Forwards the chosen case to the order screen as the system would.
        shadowOf(o).receiveResult(request.intent, shadowOf(cases).resultCode, shadowOf(cases).resultIntent)
        assertEquals("张三", o.selectCase.rightString)
    }

    /**
     * Drains the application's started queue until an intent for cls turns up, dropping the
     * others; it stops when the queue is empty so waitFor can retry, and found persists across
     * retries.
     */
    private fun started(cls: Class<*>): Intent {
        var found: Intent? = null
        waitFor("${cls.simpleName} to start") {
            while (found == null) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (next.component?.className == cls.name) found = next
            }
            found != null
        }
        return found!!
    }

    /** Home starts as the app sends it there; returns the My consults tab the user center opens. */
    private fun homeThenConsultTab(): Int {
        // MainActivity is launched with the intent the app sent, so it handles that intent; a
        // missing position reads as -1.
        launch(MainActivity::class.java, started(MainActivity::class.java))
        return started(MyConsultActivity::class.java).getIntExtra("position", -1)
    }

    private fun dialog(text: String): AlertDialog {
        // Only a showing AlertDialog with exactly this message counts, since the latest dialog may
        // be an earlier one or the pay channel list.
        waitFor("the dialog \"$text\"") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
                ?.findViewById<TextView>(android.R.id.message)?.text?.toString() == text
        }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun payWith(channel: Int) {
        // The pay channel dialog lists two items, and the channel is picked by its position.
        waitFor("the pay channels") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count == 2 }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, channel, 0)
    }

    @Test
    fun freeConsultIsCreatedThenHomeOpensMyConsults() {
        val o = order("1", "0", "图文问诊")
        // A price of "0" shows as "￥0", and the button carries the free confirm label.
        listOf("图文问诊-王明", "与王明进行图文问诊", "￥0", "￥0 图文问诊").forEach { assertTrue(it, it in texts(o)) }
        assertEquals("确认咨询", o.createOrder.centerString)
        pickCase(o)
        tap(o.createOrder)
        // A zero price skips payment: the order is created, a toast is shown, and home opens tab
        // 1.
        waitFor("the free order") { toast() == "本次咨询免费" }
        assertEquals(1, homeThenConsultTab())
        val created = server.data().getAsJsonArray("orders").last().asJsonObject
        // Doctor 1, case 1 and service 1 come from the extras and the first case.
        assertEquals(listOf(1, 1, 1), listOf("doctor_id", "cases_id", "service_id").map { created.get(it).asInt })
        // handled once: a later start of home does not open My consults again
        launch(MainActivity::class.java)
        // Drains the queue until null and finds no MyConsultActivity start.
        assertEquals(null, generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == MyConsultActivity::class.java.name })
    }

    @Test
    fun unpaidBillShowsFailureThenPendingTab() {
        val o = order("2", "50.00", "电话咨询")
        assertEquals("立即支付", o.createOrder.centerString)
        pickCase(o)
        tap(o.createOrder)
        // With payment failing, the failure dialog's positive button leads home to tab 1, and the
        // order keeps status 0.
        payWith(0) // 支付宝
        dialog("支付失败，即将跳转我的订单界面").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(1, homeThenConsultTab())
        assertEquals(0, server.data().getAsJsonArray("orders").last().asJsonObject.get("status").asInt)
    }

    @Test
    fun paidBillGoesToDiagnosisTab() {
        // Set before launch, so this payment succeeds.
        RxPay.paidForTests = true
        val o = order("2", "50.00", "电话咨询")
        pickCase(o)
        tap(o.createOrder)
        payWith(1) // 微信
        waitFor("the payment") { toast() == "支付成功" }
        // A paid order opens tab 2.
        assertEquals(2, homeThenConsultTab())
    }

    @Test
    fun orderWithoutCaseIsRefusedThroughTheFailureDialog() {
        val o = order("2", "50.00", "电话咨询")
        val before = server.data().getAsJsonArray("orders").size()
        // Without a case the order is refused through the same failure dialog, home still opens
        // tab 1, and no order is added.
        tap(o.createOrder)
        dialog("请选择病历").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(1, homeThenConsultTab())
        assertEquals(before, server.data().getAsJsonArray("orders").size())
    }
}
