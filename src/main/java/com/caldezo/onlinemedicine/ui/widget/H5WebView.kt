/*
 * A WebView subclass for in-app H5 pages: it makes the background transparent, enables JavaScript
 * and DOM storage, and tags the user agent. Its WebViewClient keeps http and https navigation
 * inside the view and hands other schemes to external apps. It passes URL changes and load
 * progress to an OnPageChangeListener and load errors to an OnReceivedErrorListener. Each callback
 * reads its listener when it fires, so a listener can be set at any time, and while none is set
 * the event is ignored. Full-screen custom views, such as video, are added to and removed from the
 * root ViewGroup passed to the first constructor.
 */
package com.caldezo.onlinemedicine.ui.widget

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.orhanobut.logger.Logger

/**
 *@项目名：CaldeZo
 *@类名：H5WebView
 *@类描述:自定义webview修改一些默认的设置
 */
class H5WebView : WebView {
    /**
     * Set through setOnPageChangeListener. While it is null, URL-change and progress events are
     * dropped.
     */
    private var pageChangeListener:OnPageChangeListener?=null
    private var onReceivedErrorListener:OnReceivedErrorListener?=null
    /**
     * Holds the last view passed to onShowCustomView, so onHideCustomView removes that same view
     * from root.
     */
    private var videoLayout:View?=null
    /**
     * The container that custom views are added to. Only the first constructor assigns it.
     */
    private var root:ViewGroup?=null


    /**
     * Used when building the view in code. root receives full-screen content that the page
     * requests.
     */
    constructor(context: Context, root:ViewGroup) : super(context) {
        this.setLayerType(View.LAYER_TYPE_NONE, null)
        setBackgroundColor(Color.TRANSPARENT);//背景透明
        initSetting()
        // Long-pressing an image logs the image's URL (hitTestResult.extra). Returning false lets
        // the default long-press handling continue.
        setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                val result = hitTestResult
                if (result.getType() == HitTestResult.IMAGE_TYPE) {
                    // 处理长按事件
                    Logger.d(result.extra!!)
                }
                return false
            }
        })
        this.root=root
    }

    /**
     * Used when the view is inflated from layout XML. It runs the same setup as the first
     * constructor, except that root is not assigned.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        this.setLayerType(View.LAYER_TYPE_NONE, null)
        setBackgroundColor(Color.TRANSPARENT);//背景透明
        initSetting()
        setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                val result = hitTestResult
                if (result.getType() == HitTestResult.IMAGE_TYPE) {
                    // 处理长按事件
                    Logger.d(result.extra!!)
                }
                return false
            }
        })
    }


    fun setOnPageChangeListener(listener:OnPageChangeListener){
        this.pageChangeListener=listener
    }

    fun setOnReceivedErrorListener(listener: OnReceivedErrorListener){
        this.onReceivedErrorListener=listener
    }


    /**
     * Called from both constructors, so every instance installs the same settings and clients.
     */
    private fun initSetting() {
        settings.run {
            javaScriptEnabled = true//设置是否启用JavaScript脚本执行
            javaScriptCanOpenWindowsAutomatically = true//设置JavaScript是否可以打开窗口
            cacheMode = WebSettings.LOAD_DEFAULT//设置缓存的行为
            javaScriptCanOpenWindowsAutomatically = true//是否允许JavaScript打开新窗口
            domStorageEnabled = true//是否启用DOM存储API功能
            useWideViewPort = true//是否启用广泛视窗模式,使网页内容可以覆盖播放器，全屏显示+
            loadWithOverviewMode = true//是否以概览模式加载网页
            builtInZoomControls = false//是否使用内置缩放机制
            allowContentAccess = true
            // The tag is appended to the default user agent with no separator, so pages can detect
            // the app by looking for it at the end of the string.
            userAgentString += "onlinemedicine"//自定义标识
        }
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        scrollBarStyle = SCROLLBARS_OUTSIDE_OVERLAY
        // This is a static WebView call, so it turns off remote debugging for every WebView in the
        // process, not only this one.
        setWebContentsDebuggingEnabled(false)

        // mixedContentMode exists only from Lollipop on, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        /**
         * 处理网页请求
         */
        webViewClient = object : WebViewClient(){
            // The listener's urlChange fires before the decision, for every intercepted URL.
            override fun shouldOverrideUrlLoading(webview: WebView?, url: String?): Boolean {
                pageChangeListener?.urlChange()
                // Only URLs starting with "http" are reloaded in this view. Other schemes go to the
                // app that handles them, if any. A null url throws here.
                if (url!!.startsWith("http")) {
                    // The view loads the URL itself and returns true, so the framework does not
                    // load it a second time. The "http" prefix also matches https.
                    webview?.loadUrl(url)
                    return true
                }
                // A URL such as "tel:123" opens in whatever app handles it. If no app does, the
                // exception is swallowed, and true is still returned so the view never tries to
                // load the scheme.
                try { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch (e: ActivityNotFoundException) { }
                return true
            }
            // A request is handled as its URL is by the string overload.
            override fun shouldOverrideUrlLoading(webview: WebView?, request: WebResourceRequest?): Boolean {
                // The request's Uri is turned into a string, so both overloads follow the same
                // routing.
                return shouldOverrideUrlLoading(webview, "${request!!.url}")
            }

            override fun onReceivedError(view: WebView?,request: WebResourceRequest?,error: WebResourceError?) {
                onReceivedErrorListener?.onError(view,request,error)
            }
        }

        /**
         * 处理服务请求
         */
        webChromeClient=object : WebChromeClient(){
            // newProgress runs from 0 to 100 and is forwarded unchanged, together with the
            // WebView.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                pageChangeListener?.change(view,newProgress)
            }

            override fun onShowCustomView(view: View?,callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                videoLayout=view
                root?.addView(videoLayout)
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                root?.removeView(videoLayout)
            }
        }
    }

    /**
     * Implemented by hosts that track navigation and show load progress.
     */
    interface OnPageChangeListener {
        fun urlChange()
        fun change(view:WebView?,progress:Int)
    }

    interface OnReceivedErrorListener {
        fun onError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)
    }
}
