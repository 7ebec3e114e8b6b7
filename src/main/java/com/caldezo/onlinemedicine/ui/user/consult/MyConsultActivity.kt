/*
 * Shows the user's consultations as five tabs over a ViewPager, with one MyConsultFragment per
 * tab, all built in initViews. Tab clicks move the pager and page changes move the tab, which
 * keeps the two in step. Reselecting a tab is passed on to its fragment, and the opening page
 * comes from the intent.
 */
package com.caldezo.onlinemedicine.ui.user.consult

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.listener.OnTabSelectListener
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.base.view.BaseFragment
import com.caldezo.onlinemedicine.model.common.TabEntity
import com.caldezo.onlinemedicine.ui.adapter.MyFragmentAdapter
import com.caldezo.onlinemedicine.ui.user.userModule
import kotlinx.android.synthetic.main.activity_my_consult.*
import org.kodein.di.Kodein
import org.kodein.di.LazyKodein

class MyConsultActivity : BaseActivity(), OnTabSelectListener, ViewPager.OnPageChangeListener {
    override val layoutId: Int = R.layout.activity_my_consult
    /**
     * Same order and size as the tab titles, so a tab index is also an index into this list; it is
     * assigned in initViews before the listeners that read it are attached.
     */
    private lateinit var fragmentList: List<BaseFragment>
    /**
     * Built on first use, adding userModule's bindings on top of the parent container's.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        extend(parentKodein)
        import(userModule)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        toolBar.setTitle("我的咨询")
        val titleList = mutableListOf("全部", "待支付", "待诊断", "待确认", "已完成")
        // Each fragment's argument pairs by index with a title, e.g. -1 with the 全部 tab and 3 with
        // 已完成.
        fragmentList = mutableListOf(
            MyConsultFragment.newInstance(-1),
            MyConsultFragment.newInstance(0),
            MyConsultFragment.newInstance(1),
            MyConsultFragment.newInstance(2),
            MyConsultFragment.newInstance(3)
        )
        myConsultTab.setTabData(
            arrayListOf(
                TabEntity(
                    titleList[0],
                    R.drawable.home_tab_home_n,
                    R.drawable.home_tab_home_h
                ),
                TabEntity(
                    titleList[1],
                    R.drawable.home_tab_infor_n,
                    R.drawable.home_tab_infor_h
                ),
                TabEntity(
                    titleList[2],
                    R.drawable.home_tab_health_n,
                    R.drawable.home_tab_health_h
                ),
                TabEntity(
                    titleList[3],
                    R.drawable.home_tab_me_n,
                    R.drawable.home_tab_me_h
                ),
                TabEntity(
                    titleList[4],
                    R.drawable.home_tab_me_n,
                    R.drawable.home_tab_me_h
                )
            )
        )
        // With five pages, a limit of four keeps every page's fragment alive, so switching tabs
        // does not rebuild them.
        consultViewPager.offscreenPageLimit = 4
        consultViewPager.adapter = MyFragmentAdapter(fragmentList, titleList, supportFragmentManager)
        myConsultTab.setOnTabSelectListener(this)
        consultViewPager.addOnPageChangeListener(this)
        // Falls back to the first tab when the intent has no "position" extra; it is set last so
        // that the listeners above are already attached.
        consultViewPager.currentItem = intent.getIntExtra("position", 0)
    }

    override fun onTabSelect(position: Int) {
        consultViewPager.currentItem = position
    }

    /**
     * Indexes fragmentList directly, which relies on it matching the five tabs.
     */
    override fun onTabReselect(position: Int) {
        fragmentList[position].onTabReselect()
    }

    override fun onPageSelected(position: Int) {
        myConsultTab.currentTab = position
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }
}
