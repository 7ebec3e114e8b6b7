/*
 * Checks the settings screen's logout and manual update check for a signed-in session. Logout must
 * start LoginActivity as a new task over a cleared one, empty the token, chat id and mobile in
 * AppConfig, and keep firstRun false without showing a toast. The update check first toasts that
 * it is checking, then toasts either the up-to-date answer or, once the server's version data
 * lacks its number, an error.
 */
package com.caldezo.onlinemedicine.ui.setting

import android.content.Intent
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ui.login.LoginActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import kotlinx.android.synthetic.main.activity_setting.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SettingLogoutUpdateTest : AppTest() {

    private fun settings(): SettingActivity {
        signIn()
        return launch(SettingActivity::class.java)
    }

    @Test
    fun logoutClearsSessionAndLeavesOnlyLogin() {
        val setting = settings()
        setting.logout.performClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Compared with exact equality, so any extra or missing flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertTrue(AppConfig.token.isNullOrEmpty() && AppConfig.nimId.isNullOrEmpty() && AppConfig.mobile.isNullOrEmpty())
        assertFalse(AppConfig.firstRun)
        waitFor { true }
        assertNull(toast())
    }

    @Test
    fun manualUpdateCheckReportsUpToDateOrTheError() {
        val setting = settings()
        setting.checkUpdate.performClick()
        waitFor("the answer") { toast() == "已经是最新版本了" }
        // showedToast searches every toast shown, since the latest one is already the answer.
        assertTrue(ShadowToast.showedToast("检查更新中"))

        // an answer without a version number cannot be read
        server.data().getAsJsonObject("version").remove("version_number")
        // Zeroing lastClickTime gets past the tap guard, so the second click is not ignored.
        setting.checkUpdate.lastClickTime = 0
        setting.checkUpdate.performClick()
        waitFor("the error") { toast()!!.startsWith("检查更新出现错误") }
    }
}
