/*
 * Loads a single report's detail by the id in the intent through `UserRepo`. It closes the screen
 * with a toast when the id is negative, the request fails or the returned path is null. A
 * successful result with a path leaves the screen open and does nothing further here.
 */
package com.caldezo.onlinemedicine.ui.user.report

import android.os.Bundle

import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.repo.Result
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.dataConvert
import com.caldezo.onlinemedicine.ext.toast
import com.caldezo.onlinemedicine.ui.user.userModule
import com.caldezo.onlinemedicine.ui.user.UserRepo
import com.caldezo.onlinemedicine.ui.widget.CustomToolBar
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import org.kodein.di.Kodein
import org.kodein.di.LazyKodein
import org.kodein.di.generic.instance

class ReportDetailActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_report_detail
    override val kodein: LazyKodein = Kodein.lazy {
        extend(parentKodein)
        import(userModule)
    }
    private val repo: UserRepo by instance()

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<CustomToolBar>(R.id.toolBar).setTitle("查看报告")
        // The -1 default turns a missing extra into a negative id, which the next check rejects.
        val reportId = intent.getIntExtra("id", -1)
        if (reportId < 0) {
            toast(this, "数据不存在").also { finish() }
            return
        }
        // `dataConvert` wraps the response into `Result.Success` or `Result.Failure`, and
        // AutoDispose ties the subscription to the activity lifecycle.
        repo.getReportDetail(reportId).dataConvert()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe { res ->
                    when (res) {
                        is Result.Failure -> {
                            // Shows the error's message before closing the screen.
                            toast(this, res.error.message)
                            finish()
                        }
                        is Result.Success -> {
                            // Only a null path closes the screen; any other path is accepted.
                            if (res.data.path == null) {
                                toast(this, "数据不存在")
                                finish()
                            }
                        }
                    }
                }
    }
}
