/*
 * Shows the message tab: it sets up the toolbar, starts the NIM SDK and logs in with the account
 * and token held in AppConfig. Only after a successful login is the recent-contacts list added
 * into recentMsgContainer. Failures and exceptions are only logged, so the container stays empty
 * in those cases.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.message

import android.os.Bundle
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseFragment
import com.caldezo.onlinemedicine.ui.widget.CustomToolBar
import com.caldezo.onlinemedicine.utils.AppConfig
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.recent.RecentContactsFragment
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.orhanobut.logger.Logger

class MsgFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_msg


    override fun initViews(savedInstanceState: Bundle?) {
        fixStatusViewHeight()
        requireView().findViewById<CustomToolBar>(R.id.toolBar).setTitle("消息")
        requireView().findViewById<CustomToolBar>(R.id.toolBar).setTitleCenter()
        requireView().findViewById<CustomToolBar>(R.id.toolBar).setNavigationIcon(null)
        // Runs before the login below, which uses the SDK's AuthService.
        NIMClient.initSDK()

        NIMClient.getService(AuthService::class.java).login(LoginInfo(AppConfig.nimId, AppConfig.nimToken))
            .setCallback(object : RequestCallback<LoginInfo?> {
                override fun onSuccess(param: LoginInfo?) {
                    Logger.d("登录成功 账号 ${AppConfig.nimId}")
                    // Tells the UI kit which account is logged in before the recent-contacts list
                    // is shown.
                    NimUIKit.loginSuccess(param?.account)

                    // If the child transaction throws, for instance when the fragment state no
                    // longer allows a commit, the error is printed instead of propagating.
                    try {
                        childFragmentManager.beginTransaction().add(R.id.recentMsgContainer, RecentContactsFragment())
                            .commit()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // code is the SDK's failure code; nothing is retried or shown to the user.
                override fun onFailed(code: Int) {
                    Logger.d("登录失败 $code 账号 ${AppConfig.nimId}")
                }

                override fun onException(exception: Throwable?) {
                    Logger.d("登录失败 ${exception?.message}")
                }

            })

    }
}
