/*
 * Base activity that sets the subclass layout, colours the status bar through ImmersionBar, makes
 * the toolbar and home item finish the activity, paints the content root, then calls initViews.
 * Its Kodein container extends the closest parent container. Subclasses supply layoutId and
 * initViews, and may later call transparentStatusBar to switch the bar to transparent. The
 * ImmersionBar state is destroyed in onDestroy.
 */
package com.caldezo.onlinemedicine.base.view

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.gyf.barlibrary.ImmersionBar
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ui.widget.CustomToolBar
import org.kodein.di.Copy
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.LazyKodein
import org.kodein.di.android.closestKodein

abstract class BaseActivity : AppCompatActivity(), KodeinAware, IView {

    protected val parentKodein by closestKodein()
    /**
     * Built lazily, so the parent container is only looked up on first access; true allows
     * overriding bindings and Copy.All copies every parent binding.
     */
    override val kodein: LazyKodein by Kodein.lazy {
        extend(parentKodein, true, Copy.All)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        ImmersionBar.with(this).run {
            fitsSystemWindows(true)
            statusBarColor(R.color.colorPrimary)
            statusBarDarkFont(false, 0.2f)
            init()
        }
        // The toolbar is optional: a layout without R.id.toolBar gets no navigation listener.
        findViewById<CustomToolBar>(R.id.toolBar)?.let { it.setNavigationOnClickListener { finish() } }
        (findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
            .setBackgroundResource(R.color.background)

        // Runs last, so subclasses see the layout, bar styling and background already applied.
        initViews(savedInstanceState)

    }

    protected fun transparentStatusBar(statusBarView: View? = null, fixTopHeight: Boolean = false) {
        ImmersionBar.with(this).run {
            fitsSystemWindows(false)
            transparentStatusBar()
            init()
        }
        if (fixTopHeight) {
            // The caller must pass a view whenever fixTopHeight is true, or !! throws.
            fixStatusViewHeight(statusBarView!!)
        }

    }

    @get:LayoutRes
    abstract val layoutId: Int
    abstract fun initViews(savedInstanceState: Bundle?)

    private fun fixStatusViewHeight(statusBarView: View) {
        val lp = statusBarView.layoutParams
        // A view without layout params keeps its size.
        if (lp != null) {
            lp.height = ImmersionBar.getStatusBarHeight(this)
        }
        statusBarView.layoutParams = lp
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            // The home item finishes the activity, yet the item is still passed to super.
            if (it.itemId == android.R.id.home) {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }

}
