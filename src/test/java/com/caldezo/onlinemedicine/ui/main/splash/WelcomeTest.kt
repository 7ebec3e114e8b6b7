/*
 * Walks the first-run guide. The done button shows only on the last of three pages, and a tap
 * clears AppConfig.firstRun and opens login. A later SplashActivity launch goes straight to login.
 */
package com.caldezo.onlinemedicine.ui.main.splash

import android.view.View
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.ui.login.LoginActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import kotlinx.android.synthetic.main.activity_welcome.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WelcomeTest : AppTest() {

    @Test
    fun doneOnLastGuidePageOpensLoginForGood() {
        val welcome = launch(WelcomeActivity::class.java)
        assertEquals(3, welcome.viewPager.adapter!!.count)
        // Going back to page 1 and then to page 2 checks that done hides again when leaving the
        // last page, not only on first arrival.
        val doneShown = listOf(0, 1, 2, 1, 2).map {
            welcome.viewPager.currentItem = it
            welcome.done.visibility == View.VISIBLE
        }
        assertEquals(listOf(false, false, true, false, true), doneShown)

        // a double tap opens login once
        welcome.done.performClick()
        welcome.done.performClick()
        assertFalse(AppConfig.firstRun)
        assertEquals(LoginActivity::class.java, follow().javaClass)
        // After follow has taken the login intent, nothing more is queued, so the second tap
        // started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // the next launch skips the guide
        launch(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java, follow().javaClass)
    }
}
