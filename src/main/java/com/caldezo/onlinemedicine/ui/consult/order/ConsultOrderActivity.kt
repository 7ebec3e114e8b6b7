/*
 * Shows an order confirmation screen for a doctor consultation, filled from intent extras, and
 * drives order creation and payment through ConsultOrderViewModel. A click on the create button
 * calls model.createOrder, and the view model's state stream comes back through onNewState.
 * onNewState skips the first state, then branches on it: an error, a missing order id, a free
 * order, a payment chooser that calls model.pay, or payment info handed to RxPay for Alipay or
 * WeChat. Each finished path goes home and posts a sticky GotoOrderEvent, with 2 after a
 * successful payment and 1 otherwise. caseId is set only in onActivityResult, so it is still null
 * if no case was picked.
 */
package com.caldezo.onlinemedicine.ui.consult.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Checkable
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.allen.library.SuperTextView
import com.bumptech.glide.Glide
import com.cuieney.sdk.rxpay.RxPay
import com.google.gson.Gson
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.event.GotoOrderEvent
import com.caldezo.onlinemedicine.ext.goHome
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.bean.WxPayResp
import com.caldezo.onlinemedicine.ui.consult.consultModule
import com.caldezo.onlinemedicine.ui.user.cases.MyCasesActivity
import com.caldezo.onlinemedicine.ui.widget.CircleImageView
import com.caldezo.onlinemedicine.ui.widget.CustomToolBar
import com.caldezo.onlinemedicine.utils.RxSchedulers
import com.orhanobut.logger.Logger
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class ConsultOrderActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_consult_order

    /**
     * Extends the parent container with consultModule, and the model below is looked up from this
     * container.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(consultModule)
    }
    private val model: ConsultOrderViewModel by instance()


    /**
     * Holds the raw "price" extra, used both for the price labels and for the zero-price check.
     */
    private var money = ""
    /**
     * Lets onNewState ignore the first state it receives after subscribing.
     */
    private var initialized = false
    var caseId : Int? = null

    override fun initViews(savedInstanceState: Bundle?) {

        transparentStatusBar(findViewById(R.id.statusBarView), true)
        findViewById<CustomToolBar>(R.id.toolBar).setTitle("确认订单")

        findViewById<CustomToolBar>(R.id.toolBar).setBackgroundResource(R.color.transparent)
        findViewById<RelativeLayout>(R.id.rootLayout).setBackgroundResource(R.color.colorPrimary)

        val doctorId = intent.getIntExtra("doctorId", -1)
        val serverName = intent.getStringExtra("serverName")
        val serverId = intent.getStringExtra("serverId")
        val avatar = intent.getStringExtra("avatar")
        val name = intent.getStringExtra("name")
        money = intent.getStringExtra("price")

        Glide.with(this)
                .load(avatar)
                .into(findViewById<CircleImageView>(R.id.avatar))

        findViewById<TextView>(R.id.orderTitle).text = "$serverName-$name"
        findViewById<TextView>(R.id.orderDescription).text = "与${name}进行$serverName"
        findViewById<TextView>(R.id.price).text = "￥${money}"
        findViewById<TextView>(R.id.totalPrice).text = "￥${money} $serverName"


        // A numeric price of zero, such as "0" or "0.00", switches the button label.
        val price = money.toFloatOrNull()
        // Example: "0.00" parses to 0.0, which is below 0.001, so the label changes; "12.5" keeps
        // the default label, and text that fails to parse gives null and also keeps it.
        if (price != null && price < 0.001) {
            findViewById<SuperTextView>(R.id.createOrder).setCenterString("确认咨询")
        }

        // Ignore repeated clicks within 800 ms
        findViewById<SuperTextView>(R.id.selectCase).setOnClickListener {
            val now = System.currentTimeMillis()
            // lastClickTime is kept per view and is not updated by ignored clicks. With clicks at
            // 1000, 1500 and 1900 ms, the second is dropped (500 ≤ 800) and the third passes (900
            // > 800). A Checkable view skips the check.
            if (now - it.lastClickTime > 800 || it is Checkable) {
                it.lastClickTime = now
                MyCasesActivity.start(this, MyCasesActivity.SELECT_MODE_CODE)
            }
        }

        findViewById<SuperTextView>(R.id.createOrder).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - it.lastClickTime > 800 || it is Checkable) {
                it.lastClickTime = now
                // serverId must be an integer string, because parseInt throws otherwise; caseId
                // goes through as null or -1 when no case was picked.
                model.createOrder(doctorId,caseId,Integer.parseInt(serverId))
            }
        }

        // AutoDispose ends the subscription with the activity lifecycle, so no state is delivered
        // after that point.
        model.observeViewState()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onNewState)
    }

    private fun onNewState(state: ConsultOrderViewState) {
        Logger.d(state)

        if (!initialized) {
            initialized = true
            return
        }


        if (state.error != null) {
            onPayResult(false, state.error.message)
            return
        }



        when {
            // Branch order matters: a missing orderId stops the flow before isFree or payInfo is
            // looked at.
            state.orderId == null -> toast(this, "订单ID为空")
            state.isFree -> {
                toast(this, "本次咨询免费")
                goHome(this)
                EventBus.getDefault().postSticky(GotoOrderEvent(1))
            }
            // With no payInfo yet, a chooser is shown; which is 0 or 1, so the pay type becomes 1
            // for Alipay or 2 for WeChat, and the answering state carries payInfo.
            state.payInfo == null -> {
                AlertDialog.Builder(this)
                        .setSingleChoiceItems(arrayOf("支付宝支付", "微信支付"), -1
                        ) { dlg, which ->
                            dlg.dismiss()
                            model.pay(which + 1, state.orderId)
                        }
                        .create()
                        .show()
            }
            // Only pay types 1 and 2 are handled; any other type does nothing, and an empty
            // payInfo reaches the else branch instead.
            state.payInfo.isNotEmpty() -> when(state.payType) {

                1 -> {
                    // The Alipay string is passed as it is, and the boolean result reaches
                    // onPayResult on the main thread.
                    RxPay(this)
                            .requestAlipay(state.payInfo)
                            .compose(RxSchedulers.flowableToMain())
                            .subscribe(Consumer { onPayResult(it) })
                }
                2 -> {
                    // payInfo is parsed as JSON into WxPayResp, and only its prepayid is
                    // forwarded, wrapped in a new one-field JSON string.
                    val wxPayResp = Gson().fromJson(state.payInfo, WxPayResp::class.java)
                    RxPay(this)
                            .requestWXpay("{\"prepayId\":\"${wxPayResp.prepayid}\"}")
                            .compose(RxSchedulers.flowableToMain())
                            .subscribe(Consumer { onPayResult(it) })
                }
            }
            else -> toast(this, "支付信息为空")
        }
    }

    private fun onPayResult(paid: Boolean, paymentErrorMsg: String? = null) {
        if (paid) {
            toast(this, "支付成功")
            goHome(this)
            EventBus.getDefault().postSticky(GotoOrderEvent(2))
        } else {
            // The dialog cannot be cancelled, so leaving it requires the button, which goes home
            // and posts event 1.
            AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(if (paymentErrorMsg.isNullOrEmpty()) "支付失败，即将跳转我的订单界面" else paymentErrorMsg)
                    .setCancelable(false)
                    .setPositiveButton("确定") { dlg, which ->
                        dlg.cancel()
                        goHome(this)
                        EventBus.getDefault().postSticky(GotoOrderEvent(1))
                    }
                    .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // SELECT_MODE_CODE is the request code given to MyCasesActivity.start above; a result
        // without "id" sets caseId to -1.
        if (resultCode == Activity.RESULT_OK && requestCode == MyCasesActivity.SELECT_MODE_CODE) {
            //当前选择的病例ID
            caseId = data?.getIntExtra("id",-1)
            // Shows the name of the chosen case; caseId above is -1 when the result has no "id".
            findViewById<SuperTextView>(R.id.selectCase).setRightString(data?.getStringExtra("name"))
        }
    }

}
