/*
 * Covers the report list and the browser page it opens. Tests sign in, seed reports or cases in
 * server.data(), and launch MyReportActivity with or without a case id. They then check the rows,
 * the preview URL built for a report, sharing from that page, paging by a real upward drag, and
 * file downloads started through the page's JavaScript interface.
 */
package com.caldezo.onlinemedicine.ui.user.report

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ui.common.BrowserActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_browser.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class MyReportTest : AppTest() {

    /**
     * Cuts the base URL at /index.php, leaving the root that relative paths such as
     * /files/report1.pdf hang from.
     */
    private val host get() = server.baseUrl().substringBefore("/index.php")

    private fun rows(activity: MyReportActivity) = activity.findViewById<RecyclerView>(R.id.reportList)

    /** Scrolls the list to its end and drags the refresh layout up, as a finger asking for more would. */
    private fun pullUp(list: RecyclerView) {
        // The drag only counts as load-more once the list cannot scroll further, hence the wait
        // after scrolling to the last item.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitFor("the list at its end") { !list.canScrollVertically(1) }
        val layout = list.parent as View
        val t = SystemClock.uptimeMillis()
        val x = layout.width / 2f
        // Down 10 px above the bottom, move and up at 10 px from the top: an upward drag of the
        // height minus 20 px, all stamped with the same time t. The list's parent is taken to be
        // the refresh layout.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to layout.height - 10f, MotionEvent.ACTION_MOVE to 10f,
                MotionEvent.ACTION_UP to 10f)) {
            MotionEvent.obtain(t, t, action, x, y, 0).also { layout.dispatchTouchEvent(it) }.recycle()
        }
    }

    private fun addReport(id: Int, caseId: Int, title: String) = server.data().getAsJsonArray("reports").add(JsonObject().apply {
        addProperty("id", id); addProperty("cases_id", caseId); addProperty("report_type", 1); addProperty("title", title)
        addProperty("png_url", "/files/report1.png"); addProperty("pdf_url", "/files/report1.pdf")
        // The id also becomes the day of created, so each report gets its own creation time.
        addProperty("created", "2024-02-0$id 09:00:00")
    })

    @Test
    fun reportRowOpensItsPageWhoseShareButtonSharesTheReport() {
        signIn()
        val list = launch(MyReportActivity::class.java)
        waitFor("report rows") { texts(list).contains("处方单") }
        assertTrue(texts(list).containsAll(listOf("眼科检查报告", "报告类型：检查报告", "患者：张三", "创建时间：2024-01-06 11:00:00")))

        // The first row's right button opens BrowserActivity on the preview page, with the token
        // and the URL-encoded full png and pdf paths as query parameters.
        rows(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rightBtn).performClick()
        val page = follow() as BrowserActivity
        val url = "http://www.report-host.example/h5/#/pdf?token=${AppConfig.token}&png_url=" +
                Uri.encode("$host/files/report1.png") + "&pdfUrl=" + Uri.encode("$host/files/report1.pdf") + "&report_id=1"
        assertEquals(url, shadowOf(page.webView).lastLoadedUrl)
        assertEquals("预览", page.centerTitle.text)

        assertEquals(View.VISIBLE, page.share.visibility)
        page.share.performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        // The QQ entry hands a chooser the share title, a description line and the preview URL,
        // joined by newlines.
        popup.contentView.findViewById<View>(R.id.llQQ).performClick()
        val sent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("报告1\n这是我的一封最新报告\n$url", sent)
        assertEquals("分享成功", toast())
    }

    @Test
    fun caseIdFiltersTheListAndPullUpLoadsTheNextPage() {
        signIn()
        // A second case for patient 1 with its own report. With the id extra set to 2, only that
        // report is listed, under that case's name.
        server.data().getAsJsonArray("cases").add(JsonObject().apply {
            addProperty("id", 2); addProperty("sick_id", 1); addProperty("name", "张小三")
        })
        addReport(3, 2, "视野检查")
        val one = launch(MyReportActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MyReportActivity::class.java)
                .putExtra("id", 2))
        waitFor("the case's report") { texts(one).contains("视野检查") }
        assertEquals(1, rows(one).adapter!!.itemCount)
        assertTrue(texts(one).contains("患者：张小三"))

        (4..8).forEach { addReport(it, 1, "复查$it") }
        val all = launch(MyReportActivity::class.java)
        waitFor("the first page") { rows(all).adapter!!.itemCount == 5 }
        pullUp(rows(all))
        waitFor("the second page") { rows(all).adapter!!.itemCount == 8 }

        server.stop()
        val failed = launch(MyReportActivity::class.java)
        waitFor("the error view") { texts(failed.findViewById<View>(R.id.stateLayout)).let { it.isNotEmpty() && "无数据" !in it && "正在加载中" !in it } }
    }

    @Test
    fun pageDownloadsTheReportFileOrSaysWhyNot() {
        signIn()
        val page = launch(BrowserActivity::class.java, Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java)
                .putExtra("url", "http://www.report-host.example/h5/#/pdf"))
        // downloadFile is called directly on the object registered as appClient, as page
        // JavaScript would call it.
        val js = shadowOf(page.webView).getJavascriptInterface("appClient") as BrowserActivity.AndroidJs

        js.downloadFile("$host/files/report1.pdf")
        // The progress dialog ("下载中") shows first; the answer replaces it.
        fun shown() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) }.orEmpty()
        waitFor("the download dialog") { shown().contains("下载成功") }
        val shown = shown()
        // The saved path comes from the dialog line with the save prefix; the file must be the
        // real PDF, keeping its name from the URL.
        val saved = shown.single { it.startsWith("报告文件保存在") }.removePrefix("报告文件保存在")
        assertTrue(shown.contains("下载成功"))
        assertTrue(File(saved).readText().startsWith("%PDF"))
        assertEquals("report1.pdf", File(saved).name)

        // A path the server lacks ends in the network-error toast, and an empty URL in the
        // invalid-address toast; neither closes the page.
        js.downloadFile("$host/files/missing.pdf")
        waitFor("the failure") { toast() == "网络错误" }
        js.downloadFile("")
        waitFor("the refusal") { toast() == "下载地址无效" }
        assertFalse(page.isFinishing)
    }
}
