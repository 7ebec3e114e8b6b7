/*
 * Builds the settings screen, where each row opens an account web page, clears the image cache,
 * triggers an update check or logs out. Every row click passes through singleClick, which drops
 * repeated clicks by comparing against the imported lastClickTime. Each onResume fetches user info
 * through the injected repository and writes the returned mobile number into AppConfig and onto
 * its row.
 */
package com.caldezo.onlinemedicine.ui.setting

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ext.openUrl
import com.caldezo.onlinemedicine.ext.reLogin
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.model.network.repo.UserRemoteRepo
import com.caldezo.onlinemedicine.utils.AppConfig
import com.caldezo.onlinemedicine.utils.CacheUtil
import com.caldezo.onlinemedicine.utils.CheckUpdateUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_setting.*
import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.instance

class SettingActivity : BaseActivity() {

    /**
     * Delegated lazily, so it is first resolved in refreshData, once the kodein container below
     * exists.
     */
    private val repo: UserRemoteRepo by instance()

    override val kodein: LazyKodein = Kodein.lazy {
        // The parent is extended first so its bindings can satisfy the instance() used inside
        // settingModule; false stops the module from overriding bindings already present.
        extend(parentKodein)
        import(settingModule, false)
    }

    override val layoutId = R.layout.activity_setting

    override fun initViews(savedInstanceState: Bundle?) {
        toolBar.setTitle("设置")
        modifyMobile.singleClick {
            openUrl("修改手机", "https://www.clinic-portal.example/h5/#/proveMobile")
        }
        modifyPassword.singleClick {
            openUrl("修改密码", "https://www.clinic-portal.example/h5/#/changePassword")
        }

        // The size is computed here and after each clear, not on resume.
        clearCache
            .setRightString(CacheUtil.getCacheSize(this))
        clearCache.singleClick {
            CacheUtil.clearImageAllCache(this)
            toast("清理缓存完成")
            clearCache.setRightString(CacheUtil.getCacheSize(this))
        }
        checkUpdate
            .setRightString("20.08.15")
        checkUpdate.singleClick {
            CheckUpdateUtil.check(false)
        }
        deleteAccount.singleClick {
            openUrl("注销账户", "https://www.clinic-portal.example/h5/#/deleteAccount")
        }
        logout.singleClick {
            reLogin(true)
        }

    }

    /**
     * Runs on every return to the screen, so a mobile number changed in the web page shows up
     * afterwards.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
    }

    private fun refreshData() {
        // AutoDispose disposes the subscription at the lifecycle event matching onResume, that is
        // onPause, so no result reaches a paused screen; any Result other than Success is dropped.
        repo.service.getUserInfo(AppConfig.token!!)
            .dataConvert()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe { data ->
                if (data is Result.Success) {
                    AppConfig.mobile = data.data.mobile
                    modifyMobile.setRightString(data.data.mobile)
                }
            }
    }
}

// Ignores clicks arriving within [time] ms of the previous one, except on checkable views.
private inline fun <T : View> T.singleClick(time: Long = 800, crossinline block: (T) -> Unit) {
    setOnClickListener {
        // With the default 800, clicks at 1000 and 1500 run only the first, because 500 is not
        // over 800; a click at 1900 runs, since lastClickTime still holds 1000.
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClickTime > time || this is Checkable) {
            lastClickTime = currentTimeMillis
            block(this)
        }
    }
}
