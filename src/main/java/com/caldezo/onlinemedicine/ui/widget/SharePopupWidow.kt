/*
 * A full-screen PopupWindow that offers four share targets: WeChat chat, WeChat Moments, QQ and
 * Qzone. Each uses the title, description, url and imageUrl given to the constructor. Every target
 * row gets a debounced click handler, which builds the SDK request for that platform and sends it.
 * The WeChat paths dismiss the popup right after sending. The QQ and Qzone paths dismiss it from
 * the SDK callback on success, cancel or error. Tapping the root layout dismisses the popup
 * without sharing.
 */
package com.caldezo.onlinemedicine.ui.widget

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Checkable
import android.widget.PopupWindow
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ext.toast
import com.tencent.connect.share.QQShare
import com.tencent.connect.share.QzoneShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

/**
 *@项目名：OnlineMedicine
 *@类名：SharePopupWidow
 *@类描述:分享自定义popup
 */
class SharePopupWidow(private val activity: Activity,private val title: String,
                      private val description: String,
                      private val url: String?,
                      private val imageUrl: String?) : PopupWindow(activity) {

    /**
     * contentView must be inflated before the findViewById lookups below, which search it.
     */
    init {
        // With clipping off, the window may extend beyond the screen bounds, so the MATCH_PARENT
        // size below covers the whole display.
        isClippingEnabled = false
        contentView = LayoutInflater.from(activity).inflate(R.layout.share_activity, null, false)
        setBackgroundDrawable(null)
        // Being focusable and touchable outside lets an outside tap or the back key dismiss the
        // popup.
        this.isFocusable = true
        this.isOutsideTouchable = true
        this.isTouchable = true
        //设置弹出窗体的背景
        this.setBackgroundDrawable(ColorDrawable(Color.parseColor("#22000000")))
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT


        // Taps on the target rows go to their own listeners. Only taps elsewhere reach the root
        // and close the popup.
        contentView.findViewById<View>(com.bellerio.medical.R.id.rootLayout).singleClickListener {
            dismiss()
        }

        //微信
        contentView.findViewById<View>(R.id.llWweChat).singleClickListener {
            // url must be non-null when a WeChat row is tapped, or the !! throws.
            shareWithWeChat(title, description, url!!, SendMessageToWX.Req.WXSceneSession)
        }

        //微信朋友圈
        contentView.findViewById<View>(R.id.llWweChatMoments).singleClickListener {
            shareWithWeChat(title, description, url!!, SendMessageToWX.Req.WXSceneTimeline)
        }

        //QQ
        contentView.findViewById<View>(R.id.llQQ).singleClickListener {
            // The QQ and Qzone rows need both url and imageUrl to be non-null.
            shareWithQQ(title, description, url!!, imageUrl!!)
        }

        //qq空间
        contentView.findViewById<View>(R.id.llQzone).singleClickListener {
            shareWithQZone(title, description, url!!, imageUrl!!)
        }
    }

    /**
     * 防止重复点击：距上次点击超过time毫秒（或控件可选中）才响应
     */
    private inline fun <T : View> T.singleClickListener(time: Long = 800, crossinline block: (T) -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - lastClickTime > time || this is Checkable) {
                lastClickTime = currentTimeMillis
                block(this)
            }
        }
    }

    /**
     * 微信分享
     */
    private fun shareWithWeChat(title: String, description: String, url: String, flag: Int) {
        // The same ID is used to create the API object and to register the app.
        val wechatID = "YOUR_WECHAT_APP_ID"
        //创建IWXAPI对象
        val api = WXAPIFactory.createWXAPI(activity, wechatID)
        if (!api.isWXAppInstalled) {
            "未安装微信".toast()
        }
        //注册APPID
        api.registerApp(wechatID)
        //初始化一个WXWebpageObject对象
        val webpage = WXWebpageObject()
        //填写URL
        webpage.webpageUrl = url
        //用WXWebpageObject对象初始化WXMediaMessage对象
        val msg = WXMediaMessage(webpage)
        //填写标题、描述
        msg.title = title
        msg.description = description
        //设置缩略图
        msg.setThumbImage(BitmapFactory.decodeResource(activity.resources, R.mipmap.share_logo))
        //初始化Req
        val req = SendMessageToWX.Req()
        //为请求赋值（用于唯一标识一个请求）
        req.transaction = System.currentTimeMillis().toString()
        //将msg赋值给Req
        req.message = msg
        //设置发送场景
        req.scene = flag
        //调用api接口发送数据到微信
        api.sendReq(req)

        // Dismissal does not wait for the WeChat result.
        dismiss()
    }

    /**
     * qq分享
     */
    private fun shareWithQQ(title: String, description: String, url: String, imageUrl: String) {
        val QQId = "YOUR_QQ_APP_ID"
        val params = Bundle()
        //类型
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        //标题
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
        //描述
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description)
        //跳转web地址
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
        //图片地址
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl)
        //应用名称
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name))

        // A Tencent instance is created for each share. All three outcomes show a toast and close
        // the popup.
        Tencent.createInstance(QQId, activity).shareToQQ(activity, params, object : IUiListener {
            override fun onComplete(value: Any?) {
                "分享成功".toast()
                this@SharePopupWidow.dismiss()
            }

            override fun onCancel() {
                "取消分享".toast()
                this@SharePopupWidow.dismiss()
            }

            override fun onError(error: UiError?) {
                "分享失败".toast()
                this@SharePopupWidow.dismiss()
            }
        })
    }

    /**
     * qzone分享
     */
    private fun shareWithQZone(title: String, description: String, url: String, imageUrl: String) {
        val QQId = "YOUR_QQ_APP_ID"
        //分享类型
        val params = Bundle()
        // Image-text type. Qzone takes its images as a list of URLs.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT)
        //标题
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title)
        //摘要
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, description)
        //内容地址
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url)

        // The list holds exactly one entry, the single imageUrl.
        val imageUrls = ArrayList<String>()
        imageUrls.add(imageUrl)
        //图片地址
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL,imageUrls)

        // The result is handled in the same way as in shareWithQQ.
        Tencent.createInstance(QQId, activity).shareToQzone(activity, params, object : IUiListener {
            override fun onComplete(value: Any?) {
                "分享成功".toast()
                this@SharePopupWidow.dismiss()
            }

            override fun onCancel() {
                "取消分享".toast()
                this@SharePopupWidow.dismiss()
            }

            override fun onError(error: UiError?) {
                "分享失败".toast()
                this@SharePopupWidow.dismiss()
            }
        })
    }
}
