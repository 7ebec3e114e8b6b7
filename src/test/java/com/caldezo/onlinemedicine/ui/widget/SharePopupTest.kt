/*
 * Checks the share popup that page JavaScript opens through appClient.share on BrowserActivity.
 * Each share call waits for the popup, taps one target and returns the popup. The test then checks
 * that the popup closed, which toast appeared and, for QQ and Qzone, the chooser intent started.
 */
package com.caldezo.onlinemedicine.ui.widget

import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ui.common.BrowserActivity
import kotlinx.android.synthetic.main.activity_browser.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SharePopupTest : AppTest() {

    @Test
    fun pageShareSendsToWeChatQqAndQzone() {
        signIn()
        val host = server.baseUrl().substringBefore("/index.php")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val page = launch(BrowserActivity::class.java, Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java)
                .putExtra("url", "$host/files/ad1.html"))
        val js = shadowOf(page.webView).getJavascriptInterface("appClient") as BrowserActivity.AndroidJs
        // Takes a title, a description, the page URL and an image URL. The QQ text joins the
        // title, description and URL with newlines and leaves the image out.
        fun share(title: String, target: Int): PopupWindow {
            js.share(title, "名医在线义诊", "$host/files/ad1.html", "$host/files/banner.png")
            waitFor("the share popup") { app.latestPopupWindow?.isShowing == true }
            return app.latestPopupWindow.also { it.contentView.findViewById<View>(target).performClick() }
        }

        // No WeChat on this phone: the SDK is still handed the message, and the popup closes.
        assertFalse(share("义诊", R.id.llWweChat).isShowing)
        assertEquals("未安装微信", toast())

        assertFalse(share("义诊", R.id.llQQ).isShowing)
        assertEquals("分享成功", toast())
        val qq = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, qq.action)
        assertEquals("义诊\n名医在线义诊\n$host/files/ad1.html",
                qq.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        assertFalse(share("义诊", R.id.llQzone).isShowing)
        assertEquals("分享成功", toast())
        // Qzone is told apart from QQ by the chooser's EXTRA_TITLE.
        assertEquals("Qzone", app.nextStartedActivity.getStringExtra(Intent.EXTRA_TITLE))

        // A share the QQ side refuses (no title) is reported, and the popup closes as well.
        assertFalse(share("", R.id.llQQ).isShowing)
        assertEquals("分享失败", toast())
    }
}
