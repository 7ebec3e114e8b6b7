/*
 * Checks the consultation order detail screen against the test server's seeded data. One test
 * edits the first case before launch so that it carries symptom images and a disease title, waits
 * for the order rows, then opens the image viewer. The other test checks the refusals for an
 * unknown id and for a missing one.
 */
package com.caldezo.onlinemedicine.ui.consult.detail

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.github.ielse.imagewatcher.ImageWatcher
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class ConsultDetailTest : AppTest() {

    private fun open(id: Int?): ConsultDetailActivity {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), ConsultDetailActivity::class.java)
        if (id != null) intent.putExtra("id", id)
        return launch(ConsultDetailActivity::class.java, intent)
    }

    /**
     * Returns the first ImageWatcher among the direct children of the content view, or null when
     * none has been attached.
     */
    private fun watcher(activity: ConsultDetailActivity): ImageWatcher? =
        activity.findViewById<ViewGroup>(android.R.id.content).let { c ->
            (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<ImageWatcher>().firstOrNull()
        }

    @Test
    fun showsTheOrderAndOpensTheImageViewer() {
        val base = server.baseUrl().substringBefore("/index.php")
        // The server's data is edited under its lock, so the edit is not interleaved with a
        // request being served from it.
        synchronized(server) {
            server.data().getAsJsonArray("cases")[0].asJsonObject.apply {
                // Two image URLs under /files make the picture list show exactly two items.
                add("symptom", JsonArray().apply { add("$base/files/avatar.png"); add("$base/files/report1.png") })
                addProperty("disease_title", "白内障")
            }
        }
        val activity = open(1)
        val row = { id: Int -> activity.findViewById<SuperTextView>(id).rightString }
        // Waiting on the order number ensures the detail request has answered before the other
        // rows are read.
        waitFor("the order") { row(R.id.orderNumber) == "OD202401060001" }
        assertEquals(listOf("电话咨询", "已完成", "￥50.00", "2024-01-06 09:30:00", "张三", "35", "眼科", "王明", "13800000000", "两周"),
            listOf(R.id.orderType, R.id.orderStatus, R.id.orderPrice, R.id.orderCreateTime, R.id.sickName, R.id.age,
                R.id.departmentName, R.id.doctorName, R.id.sickMobile, R.id.date).map(row))
        assertEquals(listOf("无", "右眼视物模糊两周", "白内障"),
            listOf(R.id.allergy, R.id.describe, R.id.diagnosis).map { activity.findViewById<EditText>(it).text.toString() })

        val pics = activity.findViewById<RecyclerView>(R.id.picList)
        waitFor("the images") { pics.childCount == 2 }
        // Tapping the second image opens the viewer at that index, which shows as "2/2".
        pics.getChildAt(1).findViewById<View>(R.id.img).performClick()
        val viewer = watcher(activity)!!
        assertEquals(View.VISIBLE, viewer.visibility)
        assertTrue(texts(viewer).contains("2/2"))
    }

    @Test
    fun unknownOrMissingIdToastsAndCloses() {
        // An unknown id is refused asynchronously, after the server answers; a missing id is
        // refused at once, so there is nothing to wait for.
        val unknown = open(999)
        waitFor("the refusal") { toast() == "订单不存在" }
        assertTrue(unknown.isFinishing)

        val missing = open(null)
        assertEquals("指定id不存在", toast())
        assertTrue(missing.isFinishing)
    }
}
