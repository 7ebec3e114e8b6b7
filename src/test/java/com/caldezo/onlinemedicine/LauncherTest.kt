package com.caldezo.onlinemedicine

import android.app.Activity
import com.caldezo.onlinemedicine.ui.main.splash.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class LauncherTest : AppTest() {

    @Test
    fun freshInstallLaunchesIntoWelcomeGuide() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        launch(Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher)
        assertEquals(WelcomeActivity::class.java, follow().javaClass)
    }
}
