/*
 * Hosts a web page in a WebView and lets it call back into the app through a JavaScript bridge
 * named appClient. The page's address comes from the intent, with the saved token and any extra
 * args appended. Bridge methods run on the WebView's background thread, so most of them pack their
 * data into a Message for the activity's handler, which then runs the matching UI action by its
 * what code. To pick an image, selectImage opens the picker, onActivityResult uploads the picture,
 * and upload reports the result to a page function. Downloads are saved to external storage and
 * then shown in a dialog.
 */
package com.caldezo.onlinemedicine.ui.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.appcompat.app.AlertDialog

import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.event.ShareEvent
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.ext.gone
import com.caldezo.onlinemedicine.ext.reLogin
import com.caldezo.onlinemedicine.ext.singleClick
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.ext.visiable
import com.caldezo.onlinemedicine.model.network.repo.CommonRemoteRepo
import com.caldezo.onlinemedicine.ui.main.MainActivity
import com.caldezo.onlinemedicine.ui.widget.H5WebView
import com.caldezo.onlinemedicine.ui.widget.SharePopupWidow
import com.caldezo.onlinemedicine.utils.AppConfig
import com.caldezo.onlinemedicine.utils.FileUtil
import com.caldezo.onlinemedicine.utils.GlideEngine
import com.caldezo.onlinemedicine.utils.RequestUtil
import com.caldezo.onlinemedicine.utils.RxSchedulers
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.maning.mndialoglibrary.MProgressDialog
import com.orhanobut.logger.Logger
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.observers.DefaultObserver

import java.io.File

import kotlinx.android.synthetic.main.activity_browser.*

import okhttp3.MediaType
import okhttp3.ResponseBody

import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

class BrowserActivity : BaseActivity(), H5WebView.OnPageChangeListener,
    H5WebView.OnReceivedErrorListener {
    override val layoutId: Int get() = R.layout.activity_browser
    /**
     * A child container that extends the parent one and adds a CommonRemoteRepo singleton for this
     * activity; repo is resolved from it on first use.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        extend(parentKodein)
        bind<CommonRemoteRepo>() with singleton { CommonRemoteRepo(instance()) }
    }
    private val repo: CommonRemoteRepo by instance()
    /**
     * The data string the page passed to selectImage, stored until the upload finishes and then
     * sent back to uploadPictureSuccessNative. It stays empty if selectImage was never called.
     */
    private var tmpData: String = ""
    /**
     * The full address loaded, token and args included; accessToken compares page hosts against
     * it.
     */
    private var url: String = ""

    /**
     * Built while the activity is constructed, so it uses that thread's looper, the main one, and
     * each case runs on the UI thread.
     */
    val handler = object : Handler() { //创建了一个Handler的子类对象
        override fun handleMessage(msg: Message?) { //处理
            super.handleMessage(msg)
            when (msg?.what) {
                1 -> {
                    download(msg.obj.toString().drop(13))
                }
                2 -> {
                    // Sent by agree; returns RESULT_OK with no data.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                3 -> {
                    share(msg.obj as ShareEvent)
                }
                4 -> {
                    // Sent by getDiseaseInfo, carrying title and code; the bundle goes back to the
                    // caller under the "info" extra.
                    val data = msg.obj as Bundle
                    val intent = Intent()
                    intent.putExtra("info", data)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                5 -> {
                    // Sent by accessToken once the new login values are saved.
                    go2Activity(MainActivity::class.java)
                }
                6 -> {
                    // Sent by getHospital; returned the same way as case 4.
                    val data = msg.obj as Bundle

                    val intent = Intent()
                    intent.putExtra("info", data)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        centerTitle.text = intent.getStringExtra("title")
        // Back steps through the page history first and closes the screen only when there is none
        // left.
        back.singleClick(800) {
            if (webView != null && webView.canGoBack()) {
                webView?.goBack()
            } else {
                finish()
            }
        }
        close.singleClick(800) {
            finish()
        }
        stateLayout.showContentView()

        val args = intent.getStringExtra("args")
        url = intent.getStringExtra("url")
        url += "?token=${AppConfig.token}"
        if (args != null) {
            url += "&$args"
        }
        // Turns on zoom controls for the report pdf page; this check uses contains, while the
        // share button below needs the url to start with the prefix.
        if (url.contains("http://www.report-host.example/h5/#/pdf"))
            webView.settings.builtInZoomControls = true
        // Registered before loadUrl so the page can reach appClient from its first load.
        webView.addJavascriptInterface(AndroidJs(this), "appClient")
        webView.loadUrl(url)
        webView.setOnPageChangeListener(this)
        webView.setOnReceivedErrorListener(this)
        if (url.startsWith("http://www.report-host.example/h5/#/pdf")) {
            share.visiable()
            share.singleClick(800) {
                val domain = Regex("(?<=png_url\\=).*png").find(url)?.value
                val replyId = Regex("(?<=report_id\\=)\\d+").find(url)?.value
                share(ShareEvent("报告${replyId}", "这是我的一封最新报告", url, domain))
            }
        }
    }

    override fun urlChange() {
    }


    override fun change(view: WebView?, newProgress: Int) {
        // The progress bar updates on every callback. The title changes only when the new one
        // differs, is not empty and does not start with "www".
        progressBar1?.progress = newProgress
        if (view?.title == centerTitle.text) return

        if (view?.title.isNullOrEmpty()) {
            return
        }
        // This line is only reached when the title is not empty, so the !! cannot throw here.
        if (view?.title?.startsWith("www")!!) {
            return
        }
        centerTitle.text = view?.title
    }

    override fun onError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // An error on any resource, not only the main page, hides the WebView and shows the error
        // view.
        webView.gone()
        stateLayout.showErrorView()
    }

    class AndroidJs(private val activity: BrowserActivity) {

        /*
        退出页面，并提示消息
         */
        @JavascriptInterface
        fun exitPage(msg: String?) {
            // The toast is posted to the UI thread, but finish is called straight from the bridge
            // thread.
            activity.runOnUiThread {
                toast(msg)
            }
            exitPage()
        }

        /*
        退出页面
         */
        @JavascriptInterface
        fun exitPage() {
            activity.finish()
        }

        /*
        退出到登陆页面
         */
        @JavascriptInterface
        fun toLogin() {
            toLogin(null)
        }

        /*
        退出页面并提示
         */
        @JavascriptInterface
        fun toLogin(msg: String?) {
            // Calls reLogin first, then shows the optional message on the UI thread.
            activity.reLogin(true)
            activity.runOnUiThread {
                toast(msg)
            }
        }

        @JavascriptInterface
        fun selectImage(data: String) {
            // Stored so the upload callback can hand the same value back to the page.
            activity.tmpData = data
            PictureSelector.create(activity)
                .openGallery(PictureConfig.TYPE_IMAGE)
                .imageEngine(GlideEngine)
                .compress(true)
                .previewImage(true)
                .isCamera(true)
                .selectionMode(PictureConfig.SINGLE)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }

        @JavascriptInterface
        fun downloadFile(url: String) {
            // A main-looper handler, used only to show the toast for an empty address.
            val handler = Handler(Looper.getMainLooper())
            if (url.isEmpty()) {
                handler.post {
                    toast("下载地址无效")
                }
                return
            }
            val message = Message()
            message.what = 1
            // The prefix is removed again in handler case 1.
            message.obj = "downloadFile:$url"
            activity.handler?.sendMessage(message)
        }

        @JavascriptInterface
        fun share(title: String, description: String, url: String, imageUrl: String) {
            val message = Message()
            message.what = 3
            message.obj = ShareEvent(title, description, url, imageUrl)
            activity.handler?.sendMessage(message)
        }

        @JavascriptInterface
        fun agree() {
            // Handled by case 2 of the handler.
            activity.handler?.sendEmptyMessage(2)
        }

        @JavascriptInterface
        fun getDiseaseInfo(title: String, code: String) {
            val message = Message()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("code", code)
            message.what = 4
            message.obj = bundle
            activity.handler?.sendMessage(message)
        }

        /*
        只接受本页面打开时所在域名下的页面传来的登录信息
         */
        @JavascriptInterface
        fun accessToken(im_accid: String, im_token: String, mobile: String, token: String) {
            activity.runOnUiThread {
                // WebView state is read on the UI thread. Login values are saved only when the
                // current page's host matches the host of the url this screen opened, so a page
                // reached on another host changes nothing.
                if (Uri.parse(activity.webView.url).host != Uri.parse(activity.url).host) return@runOnUiThread
                AppConfig.mobile = mobile
                AppConfig.token = token
                AppConfig.nimId = im_accid
                AppConfig.nimToken = im_token
                activity.handler?.sendEmptyMessage(5)
            }
        }

        @JavascriptInterface
        fun getHospital(
            province_name: String, province_id: String,
            city_name: String, city_id: String,
            area_name: String, area_id: String,
            hospital_name: String, hospital_id: String
        ) {
            // All eight values are logged, but only the hospital name and the four ids go into the
            // result bundle.
            Logger.d(
                "${province_name}\t" +
                        "${province_id}\t" +
                        "${city_name}\t" +
                        "${city_id}\t" +
                        "${area_name}\t" +
                        "${area_id}\t" +
                        "${hospital_name}\t" +
                        "${hospital_id}"
            )
            val message = Message()
            val bundle = Bundle()
            bundle.putString("hospital_name", hospital_name)
            bundle.putString("province_id", province_id)
            bundle.putString("city_id", city_id)
            bundle.putString("area_id", area_id)
            bundle.putString("hospital_id", hospital_id)
            message.what = 6
            message.obj = bundle
            activity.handler?.sendMessage(message)
        }


    }

    override fun onBackPressed() {
        // Shows the content view again before going back, so a page hidden by onError can be left.
        if (webView.canGoBack()) {
            stateLayout.showContentView()
            webView.goBack()
            return
        }
        super.onBackPressed()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the image picker is handled. The picker runs in single mode with
        // compress on, so the first item's compressed path is used.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    PictureConfig.CHOOSE_REQUEST -> {
                        val path = PictureSelector.obtainMultipleResult(data)[0].compressPath
                        upload(path)
                    }
                }
            }
        }

    }

    private fun upload(path: String) {
        repo.service.upload(
            RequestUtil
                .fileToMultipartBody(
                    "file",
                    MediaType.parse("image/*")!!,
                    File(path)
                )
        )
            .dataConvert()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe {
                when (it) {
                    is Result.Success -> {
                        // Both values are placed inside single quotes in the script.
                        webView.loadUrl("javascript:uploadPictureSuccessNative('$tmpData','${it.data.url}')")
                    }
                    is Result.Failure -> {
                        // On failure the page gets no callback; only a toast is shown.
                        toast("上传头像失败，请重试")
                    }
                }

            }
    }

    fun share(shareEvent: ShareEvent) {
        val popupWidow =
            SharePopupWidow(
                this,
                shareEvent.title,
                shareEvent.description,
                shareEvent.url,
                shareEvent.imageUrl
            )
        // Focusable so the popup gets input, shown centered over the content root.
        popupWidow.isFocusable = true
        popupWidow.showAtLocation(findViewById<android.view.View>(android.R.id.content), Gravity.CENTER, 0, 0)
    }

    private fun download(url: String) {
        val uri = Uri.parse(url)
        val path = "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}" +
                "${uri.lastPathSegment}"
        // onStart shows the progress dialog, and both onComplete and onError dismiss it. onNext
        // writes the whole body to path and shows a dialog on success.
        repo.service.downloadFile(url).compose(RxSchedulers.observableToMain())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultObserver<ResponseBody>() {
                override fun onStart() {
                    MProgressDialog.showProgress(this@BrowserActivity, "下载中")
                }

                override fun onComplete() {
                    MProgressDialog.dismissProgress()
                }

                override fun onNext(response: ResponseBody) {
                    val file = FileUtil.saveFile(response.byteStream(), path)
                    if (file) {
                        AlertDialog.Builder(this@BrowserActivity).setTitle("下载成功")
                            .setMessage("报告文件保存在${path}")
                            .setPositiveButton("知道了") { dialog, _ ->
                                dialog.cancel()
                            }.create().show()
                    } else {
                        toast("下载失败")
                    }
                }

                override fun onError(e: Throwable) {
                    toast("网络错误")
                    MProgressDialog.dismissProgress()
                }

            })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the bridge when the activity ends so the page can no longer call into it.
        webView.removeJavascriptInterface("appClient")
    }


}
