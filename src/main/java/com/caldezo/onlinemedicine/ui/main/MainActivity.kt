package com.caldezo.onlinemedicine.ui.main

import android.os.Bundle
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.base.view.BaseFragment
import com.caldezo.onlinemedicine.model.common.TabEntity
import com.caldezo.onlinemedicine.ui.main.fragment.article.ArticleFragment
import com.caldezo.onlinemedicine.ui.main.fragment.home.HomeFragment
import com.caldezo.onlinemedicine.ui.main.fragment.message.MsgFragment
import com.caldezo.onlinemedicine.ui.main.fragment.usercenter.UserCenterFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 首页：底部四个标签，分别对应首页、资讯、消息、我的
 *
 * All four fragments are added at start and only shown or hidden, so each stays created; the
 * user center receives GotoOrderEvent even while another tab is shown.
 */
class MainActivity : BaseActivity(), OnTabSelectListener {

    override val layoutId = R.layout.activity_main

    private lateinit var fragments: List<BaseFragment>

    override fun initViews(savedInstanceState: Bundle?) {
        // Each tab fragment draws under the status bar and pads itself with its own statusBarView.
        transparentStatusBar()

        // After a recreation the fragment manager has restored the fragments; they are found by
        // tag instead of being added a second time.
        fragments = listOf(
            findTabFragment(0) ?: HomeFragment(),
            findTabFragment(1) ?: ArticleFragment(),
            findTabFragment(2) ?: MsgFragment(),
            findTabFragment(3) ?: UserCenterFragment()
        )
        supportFragmentManager.beginTransaction().run {
            fragments.forEachIndexed { index, fragment ->
                if (!fragment.isAdded) add(R.id.container, fragment, tabTag(index))
            }
            commit()
        }

        // Titles, icons and fragments are matched by index.
        tabLayout.setTabData(
            arrayListOf<CustomTabEntity>(
                TabEntity("首页", R.drawable.home_tab_home_n, R.drawable.home_tab_home_h),
                TabEntity("资讯", R.drawable.home_tab_health_n, R.drawable.home_tab_health_h),
                TabEntity("消息", R.drawable.home_tab_infor_n, R.drawable.home_tab_infor_h),
                TabEntity("我的", R.drawable.home_tab_me_n, R.drawable.home_tab_me_h)
            )
        )
        tabLayout.setOnTabSelectListener(this)
        showTab(0)
    }

    override fun onTabSelect(position: Int) {
        showTab(position)
    }

    override fun onTabReselect(position: Int) {
        fragments[position].onTabReselect()
    }

    /**
     * Shows the fragment at position and hides the other three.
     */
    private fun showTab(position: Int) {
        tabLayout.currentTab = position
        supportFragmentManager.beginTransaction().run {
            fragments.forEachIndexed { index, fragment ->
                if (index == position) show(fragment) else hide(fragment)
            }
            commit()
        }
    }

    private fun tabTag(position: Int) = "main_tab_$position"

    private fun findTabFragment(position: Int) =
        supportFragmentManager.findFragmentByTag(tabTag(position)) as? BaseFragment
}
