/*
 * Checks the message tab, found by its "main_tab_2" tag. When signed in, opening MainActivity
 * should log into the instant-messaging library with the stored account and put a
 * RecentContactsFragment in recentMsgContainer. With the token cleared, that container stays
 * empty.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.message

import android.os.Looper
import androidx.appcompat.widget.Toolbar
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ui.main.MainActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.recent.RecentContactsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MsgFragmentTest : AppTest() {

    private fun msgTab(): MsgFragment =
        launch(MainActivity::class.java).supportFragmentManager.findFragmentByTag("main_tab_2") as MsgFragment

    @Test
    fun logsInToImAndShowsRecentContacts() {
        signIn()
        val tab = msgTab()
        assertEquals("消息", tab.requireView().findViewById<Toolbar>(R.id.toolBar).title)
        waitFor("the recent contacts") {
            tab.childFragmentManager.findFragmentById(R.id.recentMsgContainer) is RecentContactsFragment
        }
        // The library's account is expected to equal the id that signIn stored in AppConfig.
        assertEquals(AppConfig.nimId, NimUIKit.getAccount())
    }

    @Test
    fun failedImLoginLeavesTheContainerEmpty() {
        signIn()
        // Clearing the token after signIn but before the launch makes the IM login fail.
        AppConfig.nimToken = null
        val tab = msgTab()
        // Idling the main looper runs the posted work first, so the container is checked after the
        // login attempt has been handled.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(tab.childFragmentManager.findFragmentById(R.id.recentMsgContainer))
    }
}
