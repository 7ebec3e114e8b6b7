/*
 * Exercises the tabbed list of the user's consultation orders. Each test edits orders in
 * server.data() under a lock on server, then opens MyConsultActivity at the tab given by the
 * "position" extra. It then acts on the resumed tab's rows through their left, center and right
 * buttons. Results are read back from row texts, toasts, started intents, the IM classes and the
 * orders stored on the server. Status 0, 1 and 2 land in tabs 1, 2 and 3, and tab 0 lists every
 * status.
 */
package com.caldezo.onlinemedicine.ui.user.consult

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ui.consult.detail.ConsultDetailActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import com.caldezo.onlinemedicine.ui.widget.CommonDialog
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonParser
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A tall screen, so every row of a page is laid out. */
@Config(qualifiers = "h1600dp")
class MyConsultTest : AppTest() {

    /**
     * Every order belongs to patient 1 and case 1, and order_type 2 or 3 decides between the chat
     * and the phone button. The lock keeps the edit from interleaving with other code synchronised
     * on server.
     */
    private fun addOrder(id: Int, status: Int, type: Int = 2, doctor: Int = 1) = synchronized(server) {
        server.data().getAsJsonArray("orders").add(JsonParser.parseString(
            """{"id":$id,"sick_id":1,"doctor_id":$doctor,"cases_id":1,"service_id":1,"order_type":$type,"money":20.0,
               "order_number":"OD$id","status":$status,"created":"2024-02-01 10:00:00"}"""))
    }

    /**
     * Null when no order has that id, which is how a deletion is checked.
     */
    private fun order(id: Int) = synchronized(server) {
        server.data().getAsJsonArray("orders").map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }
    }

    /** Opens My consults at [position] and waits for the list of that tab to load. */
    private fun open(position: Int, rows: Int): MyConsultActivity {
        signIn()
        val activity = launch(MyConsultActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MyConsultActivity::class.java).putExtra("position", position))
        // Both the adapter count and the laid-out child count must match, so that getChildAt(row)
        // in button and rowTexts finds every row.
        waitFor("$rows rows") { list(activity).adapter?.itemCount == rows && list(activity).childCount == rows }
        return activity
    }

    /**
     * Hidden tab fragments are not resumed, so the resumed MyConsultFragment is the current tab's
     * page; first throws if none is resumed.
     */
    private fun page(activity: MyConsultActivity): View = activity.supportFragmentManager.fragments
        .filterIsInstance<MyConsultFragment>().first { it.isResumed }.requireView()

    private fun list(activity: MyConsultActivity): RecyclerView = page(activity).findViewById(R.id.consultList)

    /**
     * Indexes the list's child views, not adapter positions, so row 0 is the topmost laid-out row.
     */
    private fun button(activity: MyConsultActivity, row: Int, id: Int): SuperTextView =
        list(activity).getChildAt(row).findViewById(id)

    /**
     * Empty texts are dropped so every row reads alike: index 1 is the status, and drop(6) leaves
     * the button labels after the six info lines.
     */
    private fun rowTexts(activity: MyConsultActivity, row: Int) = texts(list(activity).getChildAt(row)).filter { it.isNotEmpty() }

    /**
     * The tab layout's first child holds one view per tab; clicking the i-th selects that tab, or
     * reloads it if already selected.
     */
    private fun clickTab(activity: MyConsultActivity, i: Int) =
        (activity.findViewById<CommonTabLayout>(R.id.myConsultTab).getChildAt(0) as ViewGroup).getChildAt(i).performClick()

    /** Lets the buttons' 800 ms click window pass; it is kept in wall-clock time. */
    private fun pause() = Thread.sleep(900)

    private fun emptyShown(activity: MyConsultActivity) = texts(page(activity)).contains("无数据")

    @Test
    fun listsByTabStartingAtTheGivenOneAndOpensDetail() {
        val activity = open(1, 1)
        assertEquals(1, activity.findViewById<CommonTabLayout>(R.id.myConsultTab).currentTab)
        assertEquals(listOf("医生：李华", "待支付", "科室：儿科", "病历：张三", "年龄：35", "创建时间：2024-01-07 15:20:00",
            "删除订单", "立即支付", "查看详情"), rowTexts(activity, 0))

        addOrder(15, 0)
        clickTab(activity, 1) // reselecting the tab reloads it
        waitFor("the reload") { list(activity).adapter?.itemCount == 2 }

        // Order 15 is removed before tab 0 loads, so the all tab shows just the two seeded orders:
        // the unpaid one and a completed one, order 1, whose only button is detail.
        synchronized(server) { server.data().getAsJsonArray("orders").remove(order(15)) }
        clickTab(activity, 0)
        waitFor("all orders") { list(activity).adapter?.itemCount == 2 && list(activity).childCount == 2 }
        assertEquals(listOf("待支付", "已完成"), (0..1).map { rowTexts(activity, it)[1] })
        assertEquals(listOf("查看详情"), rowTexts(activity, 1).drop(6))

        button(activity, 1, R.id.rightBtn).performClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ConsultDetailActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("id", -1))
    }

    @Test
    fun pagesOnLoadMoreAndRefreshStartsAgainAtPageOne() {
        // Seven completed orders plus the two seeded ones make nine. Pages of five load 5, then 9,
        // then a third load finds nothing and shows the no-more-data toast.
        for (id in 21..27) addOrder(id, 3)
        val activity = open(0, 5)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MyConsultFragment>().first { it.isResumed }
        val refresh = page(activity).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        fragment.onLoadMore(refresh)
        waitFor("the second page") { list(activity).adapter?.itemCount == 9 }
        fragment.onLoadMore(refresh)
        waitFor("the end of the list") { toast() == "没有更多数据了" }
        assertEquals(9, list(activity).adapter?.itemCount)

        // The next load after the refresh must give 9 again, so the refresh set the page back to
        // one instead of going on from page three.
        refresh.autoRefresh()
        waitFor("the first page again") { list(activity).adapter?.itemCount == 5 }
        fragment.onLoadMore(refresh)
        waitFor("the second page again") { list(activity).adapter?.itemCount == 9 }
    }

    @Test
    fun deleteAsksThenDeletesAndReloads() {
        // Rows are newest first, so row 0 is the unpaid order 52, whose left button deletes, and
        // order 51 awaits confirmation.
        addOrder(51, 2); addOrder(52, 0)
        val activity = open(0, 4)
        button(activity, 0, R.id.leftBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        assertEquals("确定要删除此订单吗？", dialog.findViewById<TextView>(R.id.content_text).text)
        dialog.findViewById<View>(R.id.confirm_button).performClick()
        waitFor("the reload") { list(activity).adapter?.itemCount == 3 && list(activity).childCount == 3 }
        assertEquals(null, order(52))
        // the awaiting-confirmation row, now in the deleted row's view, offers no deletion
        assertEquals(listOf("待确认", "确认完成", "查看详情"), rowTexts(activity, 0).let { listOf(it[1]) + it.drop(6) })
    }

    @Test
    fun payGoesThroughBillingWhichAnswersUnpaidAndShowsRefusals() {
        val activity = open(1, 1)
        // Both entries of the payment dialog are tried, and each ends in the unpaid answer.
        // pause() lets the click window pass before the same button is used again.
        for (choice in 0..1) {
            ShadowToast.reset()
            button(activity, 0, R.id.centerBtn).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.listView.performItemClick(null, choice, choice.toLong())
            waitFor("the unpaid answer") { toast() == "支付失败" }
            pause()
        }

        // The row still shows the order unpaid, but the server now holds status 1, so it refuses
        // the payment and its message becomes the toast.
        synchronized(server) { order(2)!!.addProperty("status", 1) }
        button(activity, 0, R.id.centerBtn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitFor("the server's refusal") { toast() == "该订单无需支付" }
    }

    @Test
    fun awaitingDiagnosisOpensChatOrDialer() {
        // Orders 31 and 32 go to doctor 1, and orders 33 and 34 to doctor 99; type 2 gives the
        // chat button and type 3 the phone button.
        addOrder(31, 1, type = 2); addOrder(32, 1, type = 3); addOrder(33, 1, type = 2, doctor = 99); addOrder(34, 1, type = 3, doctor = 99)
        val activity = open(2, 4)
        // Rows are newest first: 34, 33, 32, 31.
        assertEquals(listOf("电话咨询", "图文问诊", "电话咨询", "图文问诊"), (0..3).map { button(activity, it, R.id.centerBtn).centerString })

        // With a null login the chat button only toasts that chat is not ready; once logged in as
        // AppConfig.nimId, it opens a session named after the doctor.
        NimUIKit.loginSuccess(null)
        button(activity, 3, R.id.centerBtn).performClick()
        assertEquals("聊天信息尚未准备就绪", toast())
        pause()
        NimUIKit.loginSuccess(AppConfig.nimId) // as the messages tab leaves it after its IM login
        button(activity, 3, R.id.centerBtn).performClick()
        assertEquals("doctor_1", NimUIKit.getSession())
        // Each later click hits a different row's button, so no pause() is needed. Doctor 99 gets
        // neither a chat session nor a dial: the chat button toasts not ready, and the phone
        // button a data-lost toast.
        button(activity, 1, R.id.centerBtn).performClick()
        assertEquals("聊天信息尚未准备就绪", toast())

        button(activity, 2, R.id.centerBtn).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:13900000001", dial.action to dial.dataString)
        button(activity, 0, R.id.centerBtn).performClick()
        assertEquals("数据丢失", toast())
    }

    @Test
    fun confirmCompletionSetsStatusSendsTipAndReloads() {
        addOrder(41, 2, doctor = 1); addOrder(42, 2, doctor = 2)
        val activity = open(3, 2)
        assertEquals(listOf("确认完成", "确认完成"), (0..1).map { button(activity, it, R.id.centerBtn).centerString })

        // Rows run 42 then 41. Order 42 is deleted on the server while its row stays, so
        // confirming it fails with a toast.
        synchronized(server) { server.data().getAsJsonArray("orders").remove(order(42)) }
        button(activity, 0, R.id.centerBtn).performClick()
        waitFor("the failure") { toast() == "操作失败" }

        button(activity, 1, R.id.centerBtn).performClick()
        waitFor("the reload") { emptyShown(activity) && list(activity).adapter?.itemCount == 0 }
        // Confirming order 41 sets status 3, which empties the tab, and sends doctor 1 a closing
        // tip that leaves the unread count alone.
        assertEquals(3, order(41)!!["status"].asInt)
        val tip = NIMClient.getService(MsgService::class.java).sentMessages.last()
        assertEquals("doctor_1" to "本次诊疗已结束，非常感谢", tip.sessionId to tip.content)
        assertFalse(tip.config.enableUnreadCount)
    }
}
