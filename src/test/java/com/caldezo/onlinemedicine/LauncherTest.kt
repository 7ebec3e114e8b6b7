/*
 * Tests launching through the package's launcher entry. A fresh install goes to the welcome guide,
 * a stored session loads the profile and then opens MainActivity, and a missing or unknown session
 * goes to login once. Startup wiring is checked as well, where MainActivity shows server data and
 * a refresh layout with the default header and footer. launcherIntent resolves the manifest's
 * launcher activity, so the tests do not name it. nextStarted takes one started intent each time
 * it is called.
 */
package com.caldezo.onlinemedicine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.caldezo.onlinemedicine.ui.login.LoginActivity
import com.caldezo.onlinemedicine.ui.main.MainActivity
import com.caldezo.onlinemedicine.ui.main.splash.SplashActivity
import com.caldezo.onlinemedicine.ui.main.splash.WelcomeActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import com.scwang.smartrefresh.header.WaterDropHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LauncherTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The !! fails the test when the package declares no launcher activity.
     */
    private fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    private fun launchFromHome(): Activity {
        val launcher = launcherIntent()
        // The activity is started with the launcher intent itself, as the home screen would start
        // it.
        return launch(Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher)
    }

    private fun nextStarted(): Intent {
        var next: Intent? = null
        // The also keeps the polled intent. Each poll removes one intent from the started list.
        waitFor("an activity to start") { shadowOf(app).nextStartedActivity.also { next = it } != null }
        return next!!
    }

    /**
     * Depth-first search, returning the first match, which may be the view itself.
     */
    private fun <T : View> find(view: View, cls: Class<T>): T? = when {
        cls.isInstance(view) -> cls.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), cls) }.firstOrNull()
        else -> null
    }

    @Test
    fun freshInstallLaunchesIntoWelcomeGuide() {
        // No signIn here, so firstRun keeps its default of true.
        launchFromHome()
        assertEquals(WelcomeActivity::class.java, follow().javaClass)
    }

    @Test
    fun startUpWiresServicesAndDefaultRefreshBars() {
        signIn()
        val main = launch(MainActivity::class.java)
        // the screen's view model reaches the server through the app's Kodein modules
        waitFor("hot doctors") { texts(main).any { it.startsWith("王明") } }
        // The !! fails the test when the screen has no SmartRefreshLayout.
        val refresh = find(main.window.decorView, SmartRefreshLayout::class.java)!!
        val bars: List<Class<*>> = (0 until refresh.childCount).map { refresh.getChildAt(it).javaClass }
        // The list of child classes is the failure message, so a failure shows what was found.
        assertTrue(bars.toString(), WaterDropHeader::class.java in bars && ClassicsFooter::class.java in bars)
    }

    @Test
    fun storedSessionLoadsProfileThenOpensMain() {
        signIn()
        launchFromHome()
        // stored before MainActivity starts
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        // The profile values come from the server's seeded user and must already be stored once
        // MainActivity is started.
        assertEquals(listOf("张三", "1990-01-01", 1, "110101199001011234"),
            listOf(AppConfig.name, AppConfig.birthDay, AppConfig.gender, AppConfig.idCard))
    }

    @Test
    fun withoutUsableSessionLaunchGoesToLoginOnce() {
        // firstRun is false but there is no token, so only login is left.
        AppConfig.firstRun = false
        launchFromHome()
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)

        // a token the server does not know: the answer's code 1000001 sends the user to login
        AppConfig.token = "expired"
        // A second launch, built directly, so the test keeps a controller for destroying it later.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup()
        val relogin = nextStarted()
        assertEquals(LoginActivity::class.java.name, relogin.component!!.className)
        // Only the CLEAR_TASK bit is checked; other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, relogin.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        waitFor("the expiry toast") { toast() == "登录过期，请重新登录" }
        // The session is cleared on expiry, so the token reads back as null.
        assertNull(AppConfig.token)
        // the system clears the task, the splash with it; the splash's own failure branch then starts nothing
        splash.pause().stop().destroy()
        // The end time comes from the wall clock, while waitFor keeps advancing the looper, so
        // delayed work in the splash gets to run.
        val end = System.currentTimeMillis() + 1_500
        waitFor("the splash delay to pass") { System.currentTimeMillis() > end }
        // Nothing was started after the splash was destroyed.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
