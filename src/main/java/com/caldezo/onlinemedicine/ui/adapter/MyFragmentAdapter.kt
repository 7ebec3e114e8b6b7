/*
 * Supplies a ViewPager with a fixed list of fragments and optional page titles; the page count
 * comes from the fragment list alone, and only the current fragment is resumed.
 */
package com.caldezo.onlinemedicine.ui.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.caldezo.onlinemedicine.base.view.BaseFragment

class MyFragmentAdapter(private val fragmentList:List<BaseFragment>, private val titleList:List<String>? = null,
                        manager:FragmentManager) : FragmentPagerAdapter(manager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getPageTitle(position: Int): CharSequence? {
        // With no titles (null or empty list) every page has no title; otherwise titleList must be
        // at least as long as fragmentList, since position indexes it directly.
        return if(titleList.isNullOrEmpty()){
            null
        }else{
            titleList[position]
        }
    }

    override fun getItem(position: Int): BaseFragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }
}
