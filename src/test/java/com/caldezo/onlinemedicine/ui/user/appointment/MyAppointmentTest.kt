/*
 * Tests the appointment list. Appointments are added straight into the test server's data, the
 * activity is opened, and rows are read from the RecyclerView of whichever MyAppointmentFragment
 * is resumed, since each tab has its own fragment. Every read or change of the server data here is
 * wrapped in synchronized(server). deleteRow checks the delete button and the confirmation dialog
 * before confirming, and the tests then check the toast, the list and what is left on the server.
 */
package com.caldezo.onlinemedicine.ui.user.appointment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ui.widget.CommonDialog
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonParser
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A tall screen, so every row of a page is laid out. */
@Config(qualifiers = "h1600dp")
class MyAppointmentTest : AppTest() {

    /**
     * The day in created is the last digit of id, so ids 51, 52 and 53 get days 1, 2 and 3 and a
     * higher id sorts as newer.
     */
    private fun addAppointment(id: Int, status: Int, doctor: Int = 1) = synchronized(server) {
        server.data().getAsJsonArray("appointments").add(JsonParser.parseString(
            """{"id":$id,"sick_id":1,"doctor_id":$doctor,"cases_id":1,"service_id":1,"order_date":"2024-03-01 上午",
               "status":$status,"created":"2024-02-0${id % 10} 10:00:00"}"""))
    }

    private fun appointmentIds() = synchronized(server) {
        server.data().getAsJsonArray("appointments").map { it.asJsonObject["id"].asInt }
    }

    /**
     * first throws when no appointment fragment is resumed, so callers must wait until a tab is
     * showing.
     */
    private fun fragment(activity: MyAppointmentActivity) = activity.supportFragmentManager.fragments
        .filterIsInstance<MyAppointmentFragment>().first { it.isResumed }

    private fun list(activity: MyAppointmentActivity): RecyclerView = fragment(activity).requireView().findViewById(R.id.appointmentList)

    /**
     * Both the adapter count and the laid-out children must equal rows, so the rows are bound as
     * well as loaded. The tall screen lets every row of a page be laid out.
     */
    private fun showsRows(activity: MyAppointmentActivity, rows: Int) =
        list(activity).adapter?.itemCount == rows && list(activity).childCount == rows

    private fun open(rows: Int): MyAppointmentActivity {
        signIn()
        val activity = launch(MyAppointmentActivity::class.java)
        waitFor("$rows rows") { showsRows(activity, rows) }
        return activity
    }

    private fun deleteRow(activity: MyAppointmentActivity, row: Int) {
        // Only rows that show a delete button can be used here. Pending rows do, as the visibility
        // check in the first test shows.
        val button = list(activity).getChildAt(row).findViewById<SuperTextView>(R.id.rightBtn)
        assertEquals("删除预约", button.centerString)
        button.performClick()
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        assertEquals("确定要删除此预约吗？", dialog.findViewById<TextView>(R.id.content_text).text)
        dialog.findViewById<View>(R.id.confirm_button).performClick()
    }

    @Test
    fun listsByStateAndDeletesPendingOnes() {
        // Statuses 0, -1 and 1 are expected to show as pending, refused and confirmed, and each
        // appointment has its own doctor.
        addAppointment(51, 0); addAppointment(52, -1, doctor = 2); addAppointment(53, 1, doctor = 3)
        val activity = open(3)
        // Newest first: 53, 52, 51.
        val states = (0..2).map { list(activity).getChildAt(it).findViewById<TextView>(R.id.appointmentState) }
        // Both the state text and its colour resource are checked per row: 53 confirmed, 52
        // refused, 51 pending.
        assertEquals(listOf("已确认", "已拒绝", "待确认"), states.map { it.text.toString() })
        assertEquals(listOf(R.color.confirmed_text_color, R.color.refused_text_color, R.color.wait_for_confirm_text_color)
            .map { ContextCompat.getColor(activity, it) }, states.map { it.currentTextColor })
        // Only the pending row offers the delete button.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
            (0..2).map { list(activity).getChildAt(it).findViewById<View>(R.id.rightBtn).visibility })
        // Keeps labels with a full-width colon, so the first row's doctor, department, patient and
        // age lines are checked in order.
        assertEquals(listOf("医生：张伟", "科室：小儿眼科", "患者：张三", "年龄：35"),
            texts(list(activity).getChildAt(0)).filter { it.contains("：") }.take(4))

        (activity.findViewById<CommonTabLayout>(R.id.myAppointmentTab).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        waitFor("the pending tab") { showsRows(activity, 1) }
        deleteRow(activity, 0)
        waitFor("the deletion") { toast() == "删除成功" }
        // The list must be empty in the adapter and show the empty text, not just hide its last
        // row.
        waitFor("the empty list") { texts(fragment(activity).requireView()).contains("无数据") && list(activity).adapter?.itemCount == 0 }
        // Only 51 is removed on the server; 52 and 53 are untouched.
        assertEquals(listOf(52, 53), appointmentIds())
    }

    @Test
    fun pagesOnLoadMoreAndToastsRefusedDelete() {
        // Seven pending appointments, of which the first page shows five.
        for (id in 61..67) addAppointment(id, 0)
        val activity = open(5)
        val refresh = fragment(activity).requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // onLoadMore is called directly instead of by a gesture, and the adapter grows to all
        // seven.
        fragment(activity).onLoadMore(refresh)
        waitFor("the second page") { list(activity).adapter?.itemCount == 7 }
        // A refresh resets the list to its first page of five, and loading more again restores
        // seven.
        refresh.autoRefresh()
        waitFor("the first page again") { list(activity).adapter?.itemCount == 5 }
        fragment(activity).onLoadMore(refresh)
        waitFor("the second page again") { list(activity).adapter?.itemCount == 7 }

        // Removing the record behind the list makes the delete below be refused by the server.
        synchronized(server) { server.data().getAsJsonArray("appointments").remove(6) } // 67, the first row
        deleteRow(activity, 0)
        waitFor("the refusal") { toast() == "预约不存在" }
        // A refused delete leaves the list as it was.
        assertEquals(7, list(activity).adapter?.itemCount)
    }
}
