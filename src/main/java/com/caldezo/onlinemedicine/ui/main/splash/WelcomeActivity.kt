/*
 * Shows a three-page image guide in a ViewPager and reveals the done button only on its last page.
 * initViews installs the adapter and registers this activity as the page listener, so
 * onPageSelected decides when the button appears. Tapping done, with repeated taps filtered,
 * closes the guide, clears the first-run flag and opens the login screen.
 */
package com.caldezo.onlinemedicine.ui.main.splash

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.base.view.BaseActivity
import com.caldezo.onlinemedicine.ext.go2Activity
import com.caldezo.onlinemedicine.ext.gone
import com.caldezo.onlinemedicine.ext.lastClickTime
import com.caldezo.onlinemedicine.ext.visiable
import com.caldezo.onlinemedicine.ui.login.LoginActivity
import com.caldezo.onlinemedicine.utils.AppConfig
import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    override val layoutId = R.layout.activity_welcome

    // Makes one stretched ImageView per drawable id and uses that view as the page key, so
    // isViewFromObject compares by equality and destroyItem can cast the key back to a View to
    // remove it.
    class MyAdapter(private val list: MutableList<Int>) : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = ImageView(container.context)
            with(view) {
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(list[position])
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any) = view == `object`

        override fun getCount() = list.size

    }

    override fun initViews(savedInstanceState: Bundle?) {
        transparentStatusBar(null, false)
        viewPager.adapter =
            MyAdapter(mutableListOf(R.drawable.guide_one, R.drawable.guide_two, R.drawable.guide_three))
        viewPager.addOnPageChangeListener(this)
        done.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // Example: taps at 1000 ms and 1500 ms differ by 500, which is not above 800, so the
            // second tap is dropped. A Checkable view skips this time check.
            if (currentTimeMillis - done.lastClickTime > 800 || done is Checkable) {
                done.lastClickTime = currentTimeMillis
                finish()
                // The flag is cleared before the login screen starts, so it is already false when
                // that screen opens.
                AppConfig.firstRun = false
                go2Activity(LoginActivity::class.java)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        when (position) {
            // Index 2 is the last of the three guide images; this literal must change if the
            // adapter list changes length.
            2 -> done.visiable()
            else -> done.gone()
        }
    }

}
