/*
 * Shows the user center: avatar, nickname and badge counts on a four-tab consult strip, plus rows
 * that open other screens. initViews registers with EventBus, wires the clicks, observes the view
 * model's state and requests user info. onResume requests it again, and each emitted state is
 * painted by onUserInfoUpdate. Tab taps and a sticky GotoOrderEvent both end in go2ConsultList,
 * which opens the consult list at a position. The EventBus registration made in initViews is
 * undone in onDestroy.
 */
package com.caldezo.onlinemedicine.ui.main.fragment.usercenter

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.flyco.tablayout.listener.OnTabSelectListener
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseFragment
import com.caldezo.onlinemedicine.event.GotoOrderEvent
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.ext.openUrl
import com.caldezo.onlinemedicine.ext.singleClick
import com.caldezo.onlinemedicine.model.common.TabEntity
import com.caldezo.onlinemedicine.ui.user.appointment.MyAppointmentActivity
import com.caldezo.onlinemedicine.ui.user.cases.MyCasesActivity
import com.caldezo.onlinemedicine.ui.user.consult.MyConsultActivity
import com.caldezo.onlinemedicine.ui.user.report.MyReportActivity
import com.caldezo.onlinemedicine.ui.setting.SettingActivity
import com.caldezo.onlinemedicine.ui.user.userModule
import kotlinx.android.synthetic.main.fragment_user_center.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class UserCenterFragment : BaseFragment(), OnTabSelectListener {

    /**
     * Lazy, so the container is built on first use; the injected model is resolved from userModule
     * together with the parent bindings.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(userModule)
    }

    override val layoutId: Int = R.layout.fragment_user_center

    private val model: UserCenterViewModel by instance()

    override fun initViews(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        fixStatusViewHeight()

        consultTab.setOnTabSelectListener(this)
        consultTab.setTabData(
            arrayListOf(
                TabEntity("待支付", R.drawable.my_consult_one_icon, R.drawable.my_consult_one_icon),
                TabEntity("待诊断", R.drawable.my_consult_two_icon, R.drawable.my_consult_two_icon),
                TabEntity("待确认", R.drawable.my_consult_four_icon, R.drawable.my_consult_four_icon),
                TabEntity("已完成", R.drawable.my_consult_three_icon, R.drawable.my_consult_three_icon)
            )
        )
        // 设置消息提示数字的背景色
        for (i in 0..2) {
            // Only indices 0 to 2 are coloured, matching the three tabs that onUserInfoUpdate can
            // badge; the completed tab at index 3 never shows a count.
            consultTab.getMsgView(i).setBackgroundColor(
                ContextCompat.getColor(context!!, R.color.colorPrimary)
            )
        }

        avatar.singleClick(800) {
            openUrl("个人详情", "http://www.clinic-app.example/h5/#/userInfo")
        }

        myRAppointment.singleClick(800) {
            go2Activity(MyAppointmentActivity::class.java)
        }

        myReport.singleClick(800) {
            go2Activity(MyReportActivity::class.java)
        }

        myCases.singleClick(800) {
            val bundle = Bundle()
            // Passing this flag makes MyCasesActivity show its left button when opened from here.
            bundle.putBoolean("showLeftButton", true)
            go2Activity(MyCasesActivity::class.java, bundle)
        }

        aboutUs.singleClick(800) {
            openUrl("关于我们", "http://www.clinic-app.example/h5/#/about")
        }

        setting.singleClick(800) {
            go2Activity(SettingActivity::class.java)
        }

        share.singleClick(800) {
            // A plain-text ACTION_SEND wrapped in a chooser, so the user picks which app receives
            // the share text.
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, "我正在使用示例健康，快下载体验吧。http://www.clinic-app.example/h5/#/Download")
            val chooser = Intent.createChooser(intent, "分享到")
            startActivity(chooser)
        }

        // Observing with the fragment as owner means states are delivered only while it is active;
        // the call below starts the first load.
        model.viewState.observe(this, Observer { onUserInfoUpdate(it) })
        model.getUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // Requesting again on every resume refreshes the counts after the user returns from a
        // screen opened here.
        model.getUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun onUserInfoUpdate(state: UserCenterViewState) {
        // A null nickname is treated as not yet loaded, so no view is touched; an empty one shows
        // the prompt text instead.
        if (state.nickName == null) return
        Glide.with(context!!)
            .load(state.avatar)
            .placeholder(R.drawable.my_content_headp_n)
            .into(avatar)
        nickName.text = if (state.nickName.isNotEmpty()) state.nickName else "设置您的资料"
        // Each tab badge follows its count: for example, waitPayCount 3 shows 3 on tab 0, while 0
        // or less hides it.
        if (state.waitPayCount > 0) {
            consultTab.showMsg(0, state.waitPayCount)
            consultTab.setMsgMargin(0, -15f, 0f)
        } else {
            consultTab.hideMsg(0)
        }
        if (state.waitDiagnoseCont > 0) {
            consultTab.showMsg(1, state.waitDiagnoseCont)
            consultTab.setMsgMargin(1, -15f, 0f)
        } else {
            consultTab.hideMsg(1)
        }
        if (state.waitConfirmCount > 0) {
            consultTab.showMsg(2, state.waitConfirmCount)
            consultTab.setMsgMargin(2, -15f, 0f)
        } else {
            consultTab.hideMsg(2)
        }
    }

    override fun onTabSelect(position: Int) {
        // Tab indices start at 0 but the consult list positions start at 1, so tapping the tab at
        // index 1 opens position 2.
        go2ConsultList(position + 1)
    }

    override fun onTabReselect(position: Int) {
        // Reselecting is handled the same way, so tapping the current tab still opens the list.
        go2ConsultList(position + 1)
    }

    /**
     * Delivered on the main thread because the handler starts an activity.
     * Sticky, so the event posted just before goHome reaches the fragment created after it; it is
     * removed once handled, so a later start of the home screen does not open the list again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun gotoOrderView(gotoOrderEvent: GotoOrderEvent) {
        EventBus.getDefault().removeStickyEvent(gotoOrderEvent)
        // The event's position is used as is, without the +1 applied to tab indices.
        go2ConsultList(gotoOrderEvent.position)
    }

    private fun go2ConsultList(position: Int) {
        val bundle = Bundle()
        // MyConsultActivity receives the position under the key "position".
        bundle.putInt("position", position)
        go2Activity(MyConsultActivity::class.java, bundle)
    }
}
