/*
 * Drives the in-app web page screen under Robolectric against the test server. Each test launches
 * BrowserActivity with a title, an ad page URL and optional args, then acts either on the shadow
 * WebView or on the JavaScript bridge object the screen registers as appClient. The first test
 * checks that the loaded URL carries the session token and args, how progress and page titles
 * reach the toolbar, and how the error view and the back and close buttons behave. The second
 * calls each bridge method and checks what it leaves behind: finishing state, result bundle,
 * started activity and AppConfig session fields. The third follows a picture pick from its
 * request, through the activity result, to a javascript: call loaded back into the page.
 */
package com.caldezo.onlinemedicine.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.ui.login.LoginActivity
import com.caldezo.onlinemedicine.ui.main.MainActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_browser.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class BrowserTest : AppTest() {

    /**
     * Cuts the server base URL at "/index.php", so static pages under /files resolve beside the
     * API entry point; for example "x/index.php/api" gives "x".
     */
    private val host get() = server.baseUrl().substringBefore("/index.php")

    /**
     * args defaults to "from=app"; passing null leaves the extra out entirely, and the last check
     * of the first test relies on that.
     */
    private fun browser(args: String? = "from=app"): BrowserActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java)
                .putExtra("title", "活动").putExtra("url", "$host/files/ad1.html")
        if (args != null) intent.putExtra("args", args)
        return launch(BrowserActivity::class.java, intent)
    }

    /** The object the page reaches as window.appClient. */
    private fun js(page: BrowserActivity) =
            shadowOf(page.webView).getJavascriptInterface("appClient") as BrowserActivity.AndroidJs

    /**
     * Pops the next activity started from the application context, or null when none is queued;
     * each call consumes one entry.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun loadsWithTokenAndArgsShowsTitleProgressErrorAndGoesBack() {
        // Signing in first gives AppConfig.token a value, and the expected URL below embeds it.
        signIn()
        val page = browser()
        val web = shadowOf(page.webView)
        // The token goes in as the first query parameter, and args follows after "&".
        assertEquals("$host/files/ad1.html?token=${AppConfig.token}&from=app", web.lastLoadedUrl)
        assertEquals("活动", page.centerTitle.text)
        assertEquals(View.GONE, page.share.visibility)

        // The page reports its progress; its title (a bare host name excepted) replaces the one passed in.
        web.pushEntryToHistory("www.clinic-site.example")
        // The first history entry is a bare host name, so at 40% only the progress bar changes and
        // the passed title stays.
        web.webChromeClient.onProgressChanged(page.webView, 40)
        assertEquals(40, page.progressBar1.progress)
        assertEquals("活动", page.centerTitle.text)
        // Once a real page URL is in history and progress reaches 100, the toolbar takes
        // webView.title.
        web.pushEntryToHistory("$host/files/ad2.html")
        web.webChromeClient.onProgressChanged(page.webView, 100)
        assertEquals(page.webView.title, page.centerTitle.text)

        // Null request and error are passed in; the error path still hides the WebView and shows
        // the error text.
        web.webViewClient.onReceivedError(page.webView, null, null)
        assertEquals(View.GONE, page.webView.visibility)
        assertTrue(texts(page).contains("加载出现了错误"))

        // With history present, back goes back in the WebView instead of finishing, and the
        // WebView hidden by the error becomes visible again.
        page.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertEquals(View.VISIBLE, page.webView.visibility)
        // A second history entry gives back somewhere to go, so the toolbar back button follows
        // the same path: the count reaches 2 and the activity is not finishing.
        web.pushEntryToHistory("$host/files/ad1.html")
        page.back.performClick()
        assertEquals(2, web.goBackInvocations)
        assertFalse(page.isFinishing)
        // Close finishes the activity whatever the history holds.
        page.close.performClick()
        assertTrue(page.isFinishing)
        // A fresh page has no history, so its back button finishes the activity.
        val other = browser()
        other.back.performClick()
        assertTrue(other.isFinishing)

        // With no token the URL carries the literal text "null", and with args absent nothing
        // follows it.
        AppConfig.token = null
        assertEquals("$host/files/ad1.html?token=null", shadowOf(browser(null).webView).lastLoadedUrl)
    }

    @Test
    fun bridgeMethodsCloseAnswerOrMoveOn() {
        signIn()
        var page = browser()
        // exitPage shows its argument as a toast and finishes.
        js(page).exitPage("已提交")
        assertEquals("已提交", toast())
        assertTrue(page.isFinishing)

        page = browser()
        // agree answers asynchronously, hence the wait, and it sets RESULT_OK.
        js(page).agree()
        waitFor("agree to close") { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)

        page = browser()
        // The disease name and code come back in a bundle under "info", with the keys "title" and
        // "code".
        js(page).getDiseaseInfo("近视", "H52.1")
        waitFor("the disease to be handed back") { page.isFinishing }
        shadowOf(page).resultIntent.getBundleExtra("info")!!.let {
            assertEquals("近视", it.getString("title")); assertEquals("H52.1", it.getString("code"))
        }

        page = browser()
        // Of the eight arguments, only the hospital name and the sixth argument, returned as
        // area_id, are checked in the result bundle.
        js(page).getHospital("北京", "1", "北京市", "11", "东城区", "111", "北京明光眼科医院", "1")
        waitFor("the hospital to be handed back") { page.isFinishing }
        shadowOf(page).resultIntent.getBundleExtra("info")!!.let {
            assertEquals("北京明光眼科医院", it.getString("hospital_name")); assertEquals("111", it.getString("area_id"))
        }

        page = browser()
        // A page on a different host makes the session handoff below do nothing: after the looper
        // idles, no activity has started and AppConfig.mobile still holds the signed-in number.
        page.webView.loadUrl("http://www.other-site.example/login") // a page on another host
        js(page).accessToken("patient_8", "nim-8", "13900000008", "token-8")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(started())
        assertEquals(MOBILE, AppConfig.mobile)

        page = browser()
        // From the server's own page, the same call stores the token and nim id and opens
        // MainActivity.
        js(page).accessToken("patient_9", "nim-9", "13900000009", "token-9")
        waitFor("home") { started()?.component?.className == MainActivity::class.java.name }
        assertEquals("token-9", AppConfig.token)
        assertEquals("patient_9", AppConfig.nimId)

        page = browser()
        // toLogin clears the token, shows its message as a toast and starts LoginActivity with
        // FLAG_ACTIVITY_CLEAR_TASK, which drops the existing back stack.
        js(page).toLogin("请重新登录")
        val login = started()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertEquals("请重新登录", toast())
        assertNull(AppConfig.token)
    }

    @Test
    fun selectImageUploadsThePickedPictureBackIntoThePage() {
        signIn()
        val page = browser()
        // selectImage starts the picker for a result with request code 188; its argument comes
        // back as the first argument of the page callback.
        js(page).selectImage("avatar")
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(188, pick.requestCode)

        // Writes a small file into cacheDir so that the upload has real bytes to send.
        val img = File(page.cacheDir, "face.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        // The picker's result is delivered by hand, with compressPath pointing at that file, and
        // this starts the upload.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { compressPath = img.path })))
        waitFor("the picture's URL in the page") {
            // On success the page gets a javascript: URL that names the callback, the tag and a
            // URL under host/files whose file name ends in "_face.png", so the stored name carries
            // a prefix.
            shadowOf(page.webView).lastLoadedUrl.startsWith("javascript:uploadPictureSuccessNative('avatar','$host/files/")
        }
        assertTrue(shadowOf(page.webView).lastLoadedUrl.endsWith("_face.png')"))

        // A picked file that cannot be read fails the upload.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { compressPath = File(page.cacheDir, "gone.png").path })))
        // A failed upload shows as a toast rather than as a page callback.
        waitFor("the upload failure") { toast() == "上传头像失败，请重试" }
    }
}
