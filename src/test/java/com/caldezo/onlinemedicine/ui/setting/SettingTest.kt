/*
 * Checks the settings screen for a signed-in user: the mobile label and AppConfig.mobile take the
 * server's value, the cache row shows the size of a planted image cache file and clears it, and
 * each account row opens BrowserActivity on its own H5 page. The mobile is changed on the server
 * before launch, so a match can only come from reading the server.
 */
package com.caldezo.onlinemedicine.ui.setting

import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.ui.common.BrowserActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import kotlinx.android.synthetic.main.activity_setting.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class SettingTest : AppTest() {

    /**
     * nextStartedActivity removes the intent it returns, so each loop step sees only the start
     * caused by its own row.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun showsTheServersMobileAndClearsTheCache() {
        signIn()
        server.data().getAsJsonArray("users")[0].asJsonObject.addProperty("mobile", "13911112222")
        // A 2048-byte file in the image disk cache gives a known size: 2048 / 1024 = 2.00KB on the
        // cache row.
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "image_manager_disk_cache/a.0")
        cached.parentFile!!.mkdirs()
        cached.writeBytes(ByteArray(2048))

        val setting = launch(SettingActivity::class.java)
        waitFor("the mobile label") { setting.modifyMobile.rightString == "13911112222" }
        assertEquals("13911112222", AppConfig.mobile)
        assertEquals("2.00KB", setting.clearCache.rightString)

        // The clear runs at once: the toast, the zero size and the deleted file are all checked
        // right after the click, with no wait.
        setting.clearCache.performClick()
        assertEquals("清理缓存完成", toast())
        assertEquals("0.0Byte", setting.clearCache.rightString)
        assertFalse(cached.exists())
    }

    @Test
    fun rowsOpenTheirPages() {
        signIn()
        val setting = launch(SettingActivity::class.java)
        for ((row, page) in listOf(setting.modifyMobile to "proveMobile", setting.modifyPassword to "changePassword",
                setting.deleteAccount to "deleteAccount")) {
            row.performClick()
            val next = started()
            assertEquals(BrowserActivity::class.java.name, next.component!!.className)
            // Every row opens the same base address; only the page name after the hash differs.
            assertEquals("https://www.clinic-portal.example/h5/#/$page", next.getStringExtra("url"))
        }
    }
}
