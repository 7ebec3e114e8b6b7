/*
 * Drives the user's case list screen end to end: each test signs in, starts MyCasesActivity
 * (directly, through its start helper or through a controller), waits for rows to load, then
 * clicks row buttons, the menu or the refresh layout. It then checks the activity started, the
 * result handed back, or the rows and state texts shown. Cases are added to or removed from
 * server.data() before a load, so the list reflects that edit.
 */
package com.caldezo.onlinemedicine.ui.user.cases

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.ui.user.report.MyReportActivity
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_my_cases.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MyCasesTest : AppTest() {

    private fun open(showLeftButton: Boolean = false): MyCasesActivity {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), MyCasesActivity::class.java)
            .putExtra("showLeftButton", showLeftButton)
        return launch(MyCasesActivity::class.java, intent).also { a -> waitFor("cases") { rows(a) > 0 } }
    }

    private fun rows(a: MyCasesActivity) = a.casesList.adapter!!.itemCount

    /**
     * Works only for a position that is laid out: findViewHolderForAdapterPosition gives null
     * otherwise, and the cast then throws.
     */
    private fun row(a: MyCasesActivity, i: Int = 0) =
        a.casesList.findViewHolderForAdapterPosition(i) as MyCasesActivity.Holder

    /** A case of the seeded user, stored on the server as cases/add would store it. */
    private fun addCaseOnServer(name: String) = server.data().getAsJsonArray("cases").add(JsonObject().apply {
        // The id is 500 plus the array's current size, so successive cases differ by one: with one
        // case stored, the first added gets 501 and the next 502.
        addProperty("id", 500 + server.data().getAsJsonArray("cases").size())
        addProperty("sick_id", 1)
        addProperty("name", name)
        addProperty("type_id", "other")
        addProperty("identity_type", "2")
    })

    @Test
    fun listShowsCasesAndRowButtonsOpenEditorAndReports() {
        val a = open(showLeftButton = true)
        val shown = texts(row(a).itemView)
        assertTrue(shown.toString(), shown.containsAll(listOf("张三")))
        assertTrue(shown.toString(), shown.any { it.contains("眼科病历") } && shown.any { it.contains("BL202401050001") }
                && shown.any { it.contains("右眼视物模糊两周") } && shown.any { it.contains("眼科") } && shown.any { it.contains("35") })
        // The right button leads to the editor and the left one, shown because showLeftButton was
        // true, to that case's reports; both carry the case id as the "id" extra.
        row(a).rightBtn.performClick()
        val editor = follow()
        assertEquals(EditCasesActivity::class.java, editor.javaClass)
        assertEquals(1, editor.intent.getIntExtra("id", -1))
        row(a).leftBtn.performClick()
        val reports = follow()
        assertEquals(MyReportActivity::class.java, reports.javaClass)
        assertEquals(1, reports.intent.getIntExtra("id", -1))
    }

    @Test
    fun leftButtonOnlyFromUserCenter() {
        assertEquals(View.GONE, row(open()).leftBtn.visibility)
    }

    @Test
    fun selectModeReturnsTappedCase() {
        // The select-mode screen is started from an open list, so follow() gives a second
        // MyCasesActivity, which must load its own rows before its card can be tapped.
        MyCasesActivity.start(open(), MyCasesActivity.SELECT_MODE_CODE)
        val select = follow() as MyCasesActivity
        waitFor("cases") { rows(select) > 0 }
        row(select).caseCard.performClick()
        assertTrue(select.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        assertEquals("张三", shadowOf(select).resultIntent.getStringExtra("name"))
        assertEquals(1, shadowOf(select).resultIntent.getIntExtra("id", -1))
    }

    @Test
    fun addMenuAsksTypeThenOpensEditorWithThatType() {
        val a = open()
        // Runs twice on the same activity, and each pass opens a fresh type dialog. List index i
        // picks the type passed on: 0 gives "eye", 1 gives "other".
        for ((i, type) in listOf("eye", "other").withIndex()) {
            shadowOf(a).clickMenuItem(1)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(listOf("眼底筛查", "其他问诊"), (0..1).map { dialog.listView.adapter.getItem(it).toString() })
            dialog.listView.performItemClick(null, i, i.toLong())
            val editor = follow()
            assertEquals(EditCasesActivity::class.java, editor.javaClass)
            assertEquals(type, editor.intent.getStringExtra("type"))
        }
    }

    @Test
    fun pagesOnPullUpAndReloadsOnResume() {
        // Five extra cases plus the one already listed make six, one more than a page: page 1
        // shows 5 rows and load-more adds the sixth.
        repeat(5) { addCaseOnServer("病人$it") }
        signIn()
        // Built with a controller rather than launch, so the same activity can be paused and
        // resumed later.
        val controller = Robolectric.buildActivity(MyCasesActivity::class.java).setup()
        val a = controller.get()
        waitFor("page 1") { rows(a) == 5 }
        a.refreshLayout.autoRefresh()
        waitFor("page 1 again") { rows(a) == 5 }
        a.onLoadMore(a.refreshLayout)
        waitFor("page 2") { rows(a) == 6 }
        // This is a seventh case. After the resume, the list shows it yet holds only 5 rows, so
        // resuming reloads from page 1 and drops page 2.
        addCaseOnServer("新病人")
        controller.pause().resume()
        waitFor("reload after resume") { "新病人" in texts(a) }
        assertEquals(5, rows(a))
    }

    @Test
    fun emptyListShowsEmptyViewAndFailureShowsError() {
        server.data().getAsJsonArray("cases").remove(0)
        signIn()
        val a = launch(MyCasesActivity::class.java)
        waitFor("empty view") { texts(a.stateLayout).contains("无数据") }
        // With the server stopped the refresh fails. The error view is recognised only as text
        // that is neither the empty text nor the loading text.
        server.stop()
        a.refreshLayout.autoRefresh()
        waitFor("error view") { texts(a.stateLayout).let { it.isNotEmpty() && "无数据" !in it && "正在加载中" !in it } }
    }
}
