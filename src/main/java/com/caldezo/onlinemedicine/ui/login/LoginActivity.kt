/*
 * Hosts the login screen: it takes a mobile number and a password, sends them to the login view
 * model and reacts to the view states that model emits. An advertisement banner is filled from a
 * separate banner stream. Both streams are subscribed in initViews. The view-state subscription is
 * tied to this activity's lifecycle. A login result leads to the main screen only when AppConfig
 * holds both nimId and nimToken.
 */
package com.caldezo.onlinemedicine.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.gyf.barlibrary.ImmersionBar
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.ext.openUrl
import com.caldezo.onlinemedicine.ext.singleClick
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.bean.AdResp
import com.caldezo.onlinemedicine.ui.main.MainActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import com.caldezo.onlinemedicine.utils.CheckUpdateUtil
import com.caldezo.onlinemedicine.utils.KeyBoardUtil
import com.maning.mndialoglibrary.MProgressDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_login.*
import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.instance
import retrofit2.HttpException
import java.net.SocketTimeoutException

class LoginActivity : BaseActivity(), TextWatcher {
    /**
     * Extends the parent container and adds loginModule, so the model below is resolved lazily
     * from this combined graph.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        extend(parentKodein)
        import(loginModule)
    }

    override val layoutId = R.layout.activity_login

    private val model: LoginViewModel by instance()

    override fun initViews(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .statusBarColor("#ffffff")
            .statusBarDarkFont(true, 0.2f)
            .init()

        initBanner()

        mobileTv.addTextChangedListener(this)

        // Clears the text in place, which fires onTextChanged with empty text and switches the
        // icon back.
        clearMobileIv.singleClick {
            mobileTv.text?.clear()
        }

        passwordHideIv.singleClick {
            // Toggles inputType between the two values 129 and 145 and swaps the eye icon to
            // match; any other starting value is set to 129.
            if (passwordTv.inputType == 129) {
                passwordTv.inputType = 145
                passwordHideIv.setImageResource(R.drawable.register_content_hide_h)
            } else {
                passwordTv.inputType = 129
                passwordHideIv.setImageResource(R.drawable.register_content_hide_n)
            }
            passwordTv.setSelection(passwordTv.text!!.length)//使光标在输入框尾部
        }

        // Any editor action on the password field goes through the login button's handler, so the
        // keyboard is hidden and the same login call runs.
        passwordTv.setOnEditorActionListener { _, _, _ -> login.performClick() }

        forgotPwTv.singleClick {
            openUrl("忘记密码", "http://www.app-site.example/h5/#/forget")
        }

        registerTv.singleClick {
            openUrl("注册用户", "http://www.app-site.example/h5/#/register")
        }

        login.singleClick {
            KeyBoardUtil.hideKeybord(passwordTv)
            model.login(mobileTv.text.toString(), passwordTv.text.toString())
        }


        // The subscription is disposed according to this activity's lifecycle, so onNewState is
        // not called on a destroyed view.
        model.observeViewState()
            .`as`(AutoDispose.autoDisposable<LoginViewState>(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(::onNewState)

        model.fetchBannerData().subscribe(::onBannerDataUpdate)

        CheckUpdateUtil.check(true)
    }

    private fun initBanner(){
        // The cast throws if the banner item is not an AdResp.
        bannerView.setDelegate { banner, view, model, position ->
            model as AdResp
            openUrl(url = model.link)
        }
        // Each banner item is inflated from item_home_banner, so it must contain a view with id
        // img for the image to be loaded.
        bannerView.setAdapter { banner, itemView, model, position ->
            val glide = Glide.with(itemView!!.context)
            model as AdResp
            glide.load(model.image).into(itemView.findViewById<ImageView>(R.id.img))
        }
    }

    private fun onBannerDataUpdate(bannerList: Result<List<AdResp>>) {
        when (bannerList) {
            is Result.Loading, is Result.Idle -> {
            }
            is Result.Failure -> {
                toast(bannerList.error.message)
            }
            is Result.Success -> {
                bannerView.setData(R.layout.item_home_banner, bannerList.data, null)
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The !! throws if the watcher is called with a null sequence.
        if (s!!.isEmpty()){
            clearMobileIv.setImageResource(R.drawable.register_content_del_n)
        }else{
            clearMobileIv.setImageResource(R.drawable.register_content_del_h)
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
        
    }

    private fun onNewState(state: LoginViewState) {
        // An HttpException or a timeout shows a fixed message; any other error shows its own
        // message.
        if (state.error != null) {
            when (state.error) {
                is HttpException -> toast("网络错误")
                is SocketTimeoutException -> toast("连接超时")
                else -> toast(state.error.message)
            }
        }
        state.isLoading.apply {
            if (this) {
                MProgressDialog.showProgress(this@LoginActivity, "")
            } else {
                MProgressDialog.dismissProgress()
            }
        }

        // A login result alone does not navigate. If nimId or nimToken is null or empty, a toast
        // is shown and the activity stays. Otherwise finish() removes the login screen from the
        // back stack.
        if (state.loginInfo != null) {
            if (AppConfig.nimId.isNullOrEmpty() || AppConfig.nimToken.isNullOrEmpty()) {
                toast("服务器未返回必要的用户信息，登录失败")
                return
            }
            go2Activity(MainActivity::class.java)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }
}
