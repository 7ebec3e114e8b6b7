/*
 * Drives the login screen against the test server and checks the session kept in AppConfig and the
 * next screen reached through follow(). Every test clears AppConfig.firstRun before launching the
 * screen. Logins are tried with good and bad credentials, with an account lacking an IM id, and
 * with the server stopped. The tests also cover the input icons, the IME action, the register and
 * forgot pages that hand a session back through their bridge, the banner ads, and the update check
 * the screen starts, in its normal and forced forms.
 */
package com.caldezo.onlinemedicine.ui.login

import android.app.AlertDialog
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ui.common.BrowserActivity
import com.caldezo.onlinemedicine.ui.main.MainActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import kotlinx.android.synthetic.main.activity_browser.*
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class LoginTest : AppTest() {

    private fun loginAs(password: String): LoginActivity {
        AppConfig.firstRun = false
        val activity = launch(LoginActivity::class.java)
        activity.mobileTv.setText(MOBILE)
        activity.passwordTv.setText(password)
        // The click sends the request; callers wait for the outcome themselves.
        activity.login.performClick()
        return activity
    }

    /**
     * Gives the resource entry name of the shown drawable, so icon states compare by name.
     */
    private fun image(view: ImageView) = view.resources.getResourceEntryName(shadowOf(view.drawable).createdFromResId)

    /** Clicks as a user does after a pause, past the controls' 800 ms guard against double taps. */
    private fun tap(view: View) {
        view.lastClickTime = 0
        view.performClick()
    }

    /** Lets the update check that the login screen starts finish, and its answer reach the main thread. */
    private fun awaitUpdateCheck() {
        // Waits until no thread with the update check's name remains; the trailing waitFor then
        // gives the main thread a pass to process the posted answer.
        waitFor("the update check") { Thread.getAllStackTraces().keys.none { it.name == "UpdatePluginStandIn-check" } }
        waitFor { true }
    }

    @Test
    fun seededUserLogsInAndSeesHotDoctors() {
        loginAs(PASSWORD)
        // follow() returns the screen started next; a non-empty token shows the session was saved.
        val main = follow() as MainActivity
        assertFalse(AppConfig.token.isNullOrEmpty())
        waitFor("hot doctors") { texts(main).any { it.startsWith("王明") } }
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStays() {
        val activity = loginAs("wrong")
        // The server's message is shown as is, and the screen stays open.
        waitFor("the refusal") { toast() == "密码错误" }
        assertFalse(activity.isFinishing)
        assertTrue(AppConfig.token.isNullOrEmpty())
    }

    @Test
    fun clearIconEyeIconAndImeActionLogIn() {
        AppConfig.firstRun = false
        val activity = launch(LoginActivity::class.java)
        // Any text switches the clear icon to its _h variant; clearing empties the field and
        // returns the icon to _n.
        activity.mobileTv.setText("138")
        assertEquals("register_content_del_h", image(activity.clearMobileIv))
        tap(activity.clearMobileIv)
        assertEquals("", activity.mobileTv.text.toString())
        assertEquals("register_content_del_n", image(activity.clearMobileIv))

        // The eye icon toggles between these two input types and shows _h while the password is
        // visible.
        val masked = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
        val visible = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        assertEquals(masked, activity.passwordTv.inputType)
        tap(activity.passwordHideIv)
        assertEquals(visible to "register_content_hide_h", activity.passwordTv.inputType to image(activity.passwordHideIv))
        tap(activity.passwordHideIv)
        assertEquals(masked to "register_content_hide_n", activity.passwordTv.inputType to image(activity.passwordHideIv))

        activity.mobileTv.setText(MOBILE)
        activity.passwordTv.setText(PASSWORD)
        // IME done logs in the same way as the button; nimId comes from the seeded user.
        activity.passwordTv.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(MainActivity::class.java, follow().javaClass)
        assertEquals("patient_1", AppConfig.nimId)
    }

    @Test
    fun loginWithoutImAccountOrServerIsRefused() {
        // An empty im_accid makes the app refuse the login even with the right password.
        server.data().getAsJsonArray("users")[0].asJsonObject.addProperty("im_accid", "")
        val activity = loginAs(PASSWORD)
        waitFor("the refusal") { toast() == "服务器未返回必要的用户信息，登录失败" }
        assertFalse(activity.isFinishing)

        // With the server stopped, a second login gives a network error toast and starts no
        // activity.
        server.stop()
        tap(activity.login)
        waitFor("the network error") { toast() == "网络错误" }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun registerAndForgotLinksOpenPagesWhosePageSignsIn() {
        AppConfig.firstRun = false
        val login = launch(LoginActivity::class.java)
        // Register and forgot each open BrowserActivity with its own title and a hash route of the
        // h5 pages.
        login.registerTv.performClick()
        val register = follow() as BrowserActivity
        assertEquals("注册用户", register.centerTitle.text.toString())
        assertTrue(register.intent.getStringExtra("url")!!.endsWith("/h5/#/register"))
        login.forgotPwTv.performClick()
        val forgot = follow() as BrowserActivity
        assertEquals("忘记密码", forgot.centerTitle.text.toString())
        assertTrue(forgot.intent.getStringExtra("url")!!.endsWith("/h5/#/forget"))

        // the page hands over the session it made, as its script would
        val token = server.issueToken(MOBILE)
        // The arguments run nim id, nim token, mobile and token; all four land in AppConfig and
        // MainActivity opens.
        val page = shadowOf(forgot.webView).getJavascriptInterface("appClient") as BrowserActivity.AndroidJs
        page.accessToken("patient_1", "nim-token", MOBILE, token)
        assertEquals(MainActivity::class.java, follow().javaClass)
        assertEquals(listOf(token, "patient_1", "nim-token", MOBILE),
            listOf(AppConfig.token, AppConfig.nimId, AppConfig.nimToken, AppConfig.mobile))
    }

    @Test
    fun bannerShowsLoginAdsAndTapOpensTheLink() {
        AppConfig.firstRun = false
        val login = launch(LoginActivity::class.java)
        // The ads arrive asynchronously; there is exactly one, and tapping it opens its URL under
        // host/files.
        waitFor("the login ads") { login.bannerView.itemCount > 0 }
        assertEquals(1, login.bannerView.itemCount)
        login.bannerView.getItemView<View>(login.bannerView.currentItem).performClick()
        val browser = follow() as BrowserActivity
        assertEquals(server.baseUrl().substringBefore("/index.php") + "/files/ad1.html", browser.intent.getStringExtra("url"))
    }

    @Test
    fun silentUpdateCheckSpeaksOnlyOfANewerVersion() {
        AppConfig.firstRun = false
        launch(LoginActivity::class.java)
        // The seeded version is not newer, so the finished check shows neither a toast nor a
        // dialog.
        awaitUpdateCheck()
        assertNull(toast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // With version_number 2120 the check finds a newer version and shows a titled dialog with
        // three buttons.
        server.data().getAsJsonObject("version").addProperty("version_number", 2120)
        launch(LoginActivity::class.java)
        waitFor("the update dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("发现新版本 2.3.9", shadowOf(dialog).title.toString())
        assertEquals(listOf("立即更新", "以后再说", "忽略此版本"), listOf(
            AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL
        ).map { dialog.getButton(it).text.toString() })
        assertNull(toast())
    }

    @Test
    fun forcedUpdateCannotBeDismissed() {
        AppConfig.firstRun = false
        // is_force 1 makes the dialog non-cancelable with only the positive button visible, and
        // back leaves it showing.
        server.data().getAsJsonObject("version").apply {
            addProperty("version_number", 2120)
            addProperty("is_force", 1)
        }
        launch(LoginActivity::class.java)
        waitFor("the update dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(
            AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL
        ).map { dialog.getButton(it).visibility })
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }
}
