/*
 * Hosts four MyAppointmentFragment pages in a ViewPager, one per appointment state filter, with a
 * tab bar kept in step with the pager both ways. Selecting a tab moves the pager, and a page
 * change marks the matching tab, so either can drive navigation. Dependencies come from a Kodein
 * container that extends the parent container and imports userModule.
 */
package com.caldezo.onlinemedicine.ui.user.appointment

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.base.view.BaseFragment
import com.caldezo.onlinemedicine.model.common.TabEntity
import com.caldezo.onlinemedicine.ui.adapter.MyFragmentAdapter
import com.caldezo.onlinemedicine.ui.user.userModule
import kotlinx.android.synthetic.main.activity_my_appointment.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class MyAppointmentActivity : BaseActivity(), OnTabSelectListener, ViewPager.OnPageChangeListener {

    override val layoutId = R.layout.activity_my_appointment
    /**
     * Kodein.lazy defers building the container until its first use, which is when the model
     * delegate below resolves.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(userModule)
    }
    private val model: MyAppointmentViewModel by instance()

    override fun initViews(savedInstanceState: Bundle?) {
        toolBar.setTitle("我的预约")
        // titles, fragments and tabList are matched by index, so position 1 means title "待确认",
        // filter 0 and the second tab; reordering one list means reordering all three.
        val titles = mutableListOf("全部", "待确认", "已拒绝", "已确认")
        // Appointment state filters: -2 all, 0 pending, -1 rejected, 1 confirmed
        val fragments = mutableListOf<BaseFragment>(
            MyAppointmentFragment.newInstance(-2),
            MyAppointmentFragment.newInstance(0),
            MyAppointmentFragment.newInstance(-1),
            MyAppointmentFragment.newInstance(1)
        )

        val tabList =
            listOf<CustomTabEntity>(
                TabEntity(
                    titles[0],
                    R.drawable.home_tab_home_n,
                    R.drawable.home_tab_home_h
                ),
                TabEntity(
                    titles[1],
                    R.drawable.home_tab_infor_n,
                    R.drawable.home_tab_infor_h
                ),
                TabEntity(
                    titles[2],
                    R.drawable.home_tab_health_n,
                    R.drawable.home_tab_health_h
                ),
                TabEntity(titles[3], R.drawable.home_tab_me_n, R.drawable.home_tab_me_h)
            )

        myAppointmentTab.setTabData(ArrayList(tabList))
        // The limit is counted on each side of the current page, so with four pages none of the
        // fragments is ever destroyed while this screen lives.
        appointmentViewPager.offscreenPageLimit = 4
        appointmentViewPager.adapter =
            MyFragmentAdapter(
                fragments,
                titles,
                supportFragmentManager
            )
        myAppointmentTab.setOnTabSelectListener(this)
        appointmentViewPager.addOnPageChangeListener(this)

    }



    override fun onTabSelect(position: Int) {
        // Setting currentItem makes the pager fire onPageSelected, which sets currentTab back to
        // the same position and keeps the two views consistent.
        appointmentViewPager.currentItem = position
    }

    override fun onTabReselect(position: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Covers swipes, which change the page without going through the tab bar.
        myAppointmentTab.currentTab = position
    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}
