/*
 * Robolectric tests of two app-wide reactions. In the first, a custom IM notification brings up a
 * dialog over the current screen. In the second, a token the server does not know ends the
 * session. Each test signs in against the server from AppTest, launches a screen and steps the
 * main looper through waitFor until the expected effect appears.
 */
package com.caldezo.onlinemedicine

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.caldezo.onlinemedicine.ui.login.LoginActivity
import com.caldezo.onlinemedicine.ui.setting.SettingActivity
import com.caldezo.onlinemedicine.ui.user.consult.MyConsultActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.CustomNotification
import kotlinx.android.synthetic.main.activity_my_consult.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AppEventsTest : AppTest() {

    /**
     * Read again on each use, so it always gives the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A custom notification arrives from the IM service; returns the dialog it brought up. */
    private fun notify(content: String): AlertDialog {
        // The dialog captured before delivery is excluded, so the wait ends only on a new dialog
        // that is showing.
        val before = ShadowDialog.getLatestDialog()
        MsgServiceObserve.deliverCustomNotification(CustomNotification().apply { this.content = content })
        waitFor("the notification dialog") { ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun customNotificationOffersThePendingConsults() {
        signIn()
        launch(SettingActivity::class.java)
        val later = notify("""{"msg":"医生已回复，请确认"}""")
        assertEquals("医生已回复，请确认", later.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button only dismisses; the check below confirms that no activity was
        // started.
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("the dialog to close") { !later.isShowing }
        assertNull(shadowOf(app).nextStartedActivity)

        val view = notify("""{"msg":"您有新的问诊结果"}""")
        assertEquals("查看", view.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        // The positive button labelled 查看 leads to MyConsultActivity, which follow launches.
        view.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val consults = follow() as MyConsultActivity
        assertFalse(view.isShowing)
        // Tab index 3 is the one titled 待确认, and both the pager and the tab bar must be on it.
        assertEquals(3, consults.consultViewPager.currentItem)
        assertEquals(3, consults.myConsultTab.currentTab)
        assertEquals("待确认", consults.myConsultTab.getTitleView(3).text.toString())

        // nothing is shown over a screen that has since closed
        Robolectric.buildActivity(consults.javaClass, consults.intent).setup().pause().stop().destroy()
        // Captured before delivery, so the identity check below shows that no new dialog appeared.
        val last = ShadowDialog.getLatestDialog()
        MsgServiceObserve.deliverCustomNotification(CustomNotification().apply { content = """{"msg":"晚到的消息"}""" })
        // Runs whatever the delivery posted before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog() === last)
    }

    @Test
    fun unknownTokenAnywhereForcesReLogin() {
        signIn()
        // A token the server does not know.
        AppConfig.token = "expired"
        // the settings screen asks for the profile each time it resumes
        launch(SettingActivity::class.java)
        waitFor("the expiry toast") { toast() == "登录过期，请重新登录" }
        assertTrue(AppConfig.token.isNullOrEmpty() && AppConfig.nimId.isNullOrEmpty())
        // Drains every started intent until none remain, so each start of the login screen is
        // checked, not only the first.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(started.isNotEmpty())
        for (intent in started) {
            assertEquals(LoginActivity::class.java.name, intent.component!!.className)
            // The flags must be exactly these two, with no others set.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        }
    }
}
