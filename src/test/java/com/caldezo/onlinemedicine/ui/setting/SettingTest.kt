package com.caldezo.onlinemedicine.ui.setting

import android.content.Intent
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.ui.common.BrowserActivity
import com.caldezo.onlinemedicine.ui.login.LoginActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import kotlinx.android.synthetic.main.activity_setting.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class SettingTest : AppTest() {

    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun showsTheServersMobileAndClearsTheCache() {
        signIn()
        server.data().getAsJsonArray("users")[0].asJsonObject.addProperty("mobile", "13911112222")
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "image_manager_disk_cache/a.0")
        cached.parentFile!!.mkdirs()
        cached.writeBytes(ByteArray(2048))

        val setting = launch(SettingActivity::class.java)
        waitFor("the mobile label") { setting.modifyMobile.rightString == "13911112222" }
        assertEquals("13911112222", AppConfig.mobile)
        assertEquals("2.00KB", setting.clearCache.rightString)

        setting.clearCache.performClick()
        assertEquals("清理缓存完成", toast())
        assertEquals("0.0Byte", setting.clearCache.rightString)
        assertFalse(cached.exists())
    }

    @Test
    fun rowsOpenTheirPagesCheckForUpdatesAndLogOut() {
        signIn()
        val setting = launch(SettingActivity::class.java)
        for ((row, page) in listOf(setting.modifyMobile to "proveMobile", setting.modifyPassword to "changePassword",
                setting.deleteAccount to "deleteAccount")) {
            row.performClick()
            val next = started()
            assertEquals(BrowserActivity::class.java.name, next.component!!.className)
            assertEquals("https://www.clinic-portal.example/h5/#/$page", next.getStringExtra("url"))
        }

        setting.checkUpdate.performClick()
        waitFor("the update answer") { toast() == "已经是最新版本了" }

        setting.logout.performClick()
        val login = started()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertNull(AppConfig.token)
    }
}
