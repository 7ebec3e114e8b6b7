/*
 * Tests the user tab of MainActivity against the test server. It checks the profile name, the
 * order-count badges and the values saved into AppConfig. It also checks the screens that each tab
 * and row opens, the share chooser, and a refetch on resume. Orders are added to the server data
 * before sign-in, so the first fetch counts them. Each click is followed by reading exactly one
 * intent from the application shadow's queue.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.usercenter

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ui.common.BrowserActivity
import com.caldezo.onlinemedicine.ui.main.MainActivity
import com.caldezo.onlinemedicine.ui.setting.SettingActivity
import com.caldezo.onlinemedicine.ui.user.appointment.MyAppointmentActivity
import com.caldezo.onlinemedicine.ui.user.cases.MyCasesActivity
import com.caldezo.onlinemedicine.ui.user.consult.MyConsultActivity
import com.caldezo.onlinemedicine.ui.user.report.MyReportActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class UserCenterTest : AppTest() {

    /**
     * Edits the server data under server's lock, the same lock the resume test uses for its edit.
     * Only id, order_number and status vary; the other order fields are fixed.
     */
    private fun addOrder(id: Int, status: Int) = synchronized(server) {
        server.data().getAsJsonArray("orders").add(JsonParser.parseString(
            """{"id":$id,"sick_id":1,"doctor_id":1,"cases_id":1,"service_id":1,"order_type":2,"money":0.0,
               "order_number":"OD$id","status":$status,"created":"2024-02-01 10:00:00"}"""))
    }

    private fun nextIntent(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Reads badges 0 to 2. A hidden badge reads as an empty string, so a zero count shows as "".
     */
    private fun badges(tabs: CommonTabLayout) =
        (0..2).map { tabs.getMsgView(it).let { v -> if (v.visibility == View.VISIBLE) v.text.toString() else "" } }

    @Test
    fun showsProfileAndCountsAndOpensItsPages() {
        addOrder(11, 1); addOrder(12, 2); addOrder(13, 2)
        signIn()
        val main = launch(MainActivity::class.java)
        val view = main.supportFragmentManager.findFragmentByTag("main_tab_3")!!.requireView()
        waitFor("the profile") { view.findViewById<TextView>(R.id.nickName).text == "张三" }
        val tabs = view.findViewById<CommonTabLayout>(R.id.consultTab)
        // Worked count: order 11 with status 1 gives the second badge 1, and orders 12 and 13 with
        // status 2 give the third badge 2. The first badge's 1 comes from the server's existing
        // orders, as the resume test's starting "1", "", "" shows.
        assertEquals(listOf("1", "1", "2"), badges(tabs))
        assertEquals("张三", AppConfig.name)
        assertEquals("110101199001011234", AppConfig.idCard)
        assertEquals("1990-01-01", AppConfig.birthDay)

        // There are four tabs, though only three badges are read. Tab i opens MyConsultActivity
        // with position i + 1.
        for (i in 0..3) {
            (tabs.getChildAt(0) as ViewGroup).getChildAt(i).performClick()
            val next = nextIntent()
            assertEquals(MyConsultActivity::class.java.name, next.component!!.className)
            assertEquals(i + 1, next.getIntExtra("position", -1))
        }
        val rows = mapOf(R.id.myRAppointment to MyAppointmentActivity::class.java, R.id.myReport to MyReportActivity::class.java,
            R.id.myCases to MyCasesActivity::class.java, R.id.setting to SettingActivity::class.java)
        for ((id, cls) in rows) {
            view.findViewById<View>(id).performClick()
            val next = nextIntent()
            assertEquals(cls.name, next.component!!.className)
            // Only the cases screen is expected to open with showLeftButton set.
            if (cls == MyCasesActivity::class.java) assertTrue(next.getBooleanExtra("showLeftButton", false))
        }
        for ((id, title, url) in listOf(Triple(R.id.avatar, "个人详情", "http://www.clinic-app.example/h5/#/userInfo"),
                Triple(R.id.aboutUs, "关于我们", "http://www.clinic-app.example/h5/#/about"))) {
            view.findViewById<View>(id).performClick()
            val next = nextIntent()
            assertEquals(BrowserActivity::class.java.name, next.component!!.className)
            assertEquals(title to url, next.getStringExtra("title") to next.getStringExtra("url"))
        }

        view.findViewById<View>(R.id.share).performClick()
        val chooser = nextIntent()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("分享到", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
        assertEquals("我正在使用示例健康，快下载体验吧。http://www.clinic-app.example/h5/#/Download",
            send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun resumeRefetchesAndShowsPromptForEmptyNameAndHidesZeroCounts() {
        signIn()
        // The controller is kept so the same activity can be paused and resumed later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val view = controller.get().supportFragmentManager.findFragmentByTag("main_tab_3")!!.requireView()
        val tabs = view.findViewById<CommonTabLayout>(R.id.consultTab)
        waitFor("the profile") { view.findViewById<TextView>(R.id.nickName).text == "张三" }
        assertEquals(listOf("1", "", ""), badges(tabs))

        synchronized(server) {
            server.data().getAsJsonArray("users")[0].asJsonObject.addProperty("name", "")
            server.data().getAsJsonArray("orders").forEach { it.asJsonObject.addProperty("status", 2) }
        }
        // Pausing and resuming must fetch the profile and orders again. The empty name then shows
        // a prompt, and with every order at status 2 only the third badge shows 2.
        controller.pause().resume()
        waitFor("the prompt") { view.findViewById<TextView>(R.id.nickName).text == "设置您的资料" }
        assertEquals(listOf("", "", "2"), badges(tabs))
    }
}
