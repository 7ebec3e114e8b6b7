/*
 * Checks the main screen's bottom tab strip. After sign-in, only the home fragment is visible at
 * first. Tapping each tab in turn must leave exactly one non-hidden BaseFragment, the one for that
 * tab, while tabLayout.currentTab follows the tap. The strip's first child holds the row of tab
 * views, so tabs are tapped by their index in that row.
 */
package com.caldezo.onlinemedicine.ui.main

import android.view.ViewGroup
import com.caldezo.onlinemedicine.AppTest
import com.caldezo.onlinemedicine.base.view.BaseFragment
import com.caldezo.onlinemedicine.ui.main.fragment.article.ArticleFragment
import com.caldezo.onlinemedicine.ui.main.fragment.home.HomeFragment
import com.caldezo.onlinemedicine.ui.main.fragment.message.MsgFragment
import com.caldezo.onlinemedicine.ui.main.fragment.usercenter.UserCenterFragment
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Test

class MainTabsTest : AppTest() {

    @Test
    fun eachTabShowsItsFragmentAlone() {
        signIn()
        val main = launch(MainActivity::class.java)
        val tabs = main.tabLayout.getChildAt(0) as ViewGroup
        assertEquals(listOf("首页", "资讯", "消息", "我的"), texts(tabs))
        val kinds = listOf(HomeFragment::class.java, ArticleFragment::class.java, MsgFragment::class.java, UserCenterFragment::class.java)
        // Only BaseFragment instances are counted, so other fragments held by the manager do not
        // affect the comparison. Hidden fragments are the ones switched away from.
        fun shown() = main.supportFragmentManager.fragments.filter { it is BaseFragment && !it.isHidden }.map { it.javaClass }
        assertEquals(listOf(HomeFragment::class.java), shown())
        // each tab, then a reselect of the last one, which keeps it
        for (position in listOf(1, 2, 3, 0, 3, 3)) {
            tabs.getChildAt(position).performClick()
            // The position also indexes kinds, so kinds must list the fragments in the same order
            // as the titles asserted above. The condition is polled rather than asserted once, so
            // a switch that completes after the click still passes.
            waitFor("tab $position") { shown() == listOf(kinds[position]) }
            assertEquals(position, main.tabLayout.currentTab)
        }
    }
}
