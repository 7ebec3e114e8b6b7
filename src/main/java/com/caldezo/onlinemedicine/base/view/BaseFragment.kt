/*
 * Base fragment that inflates layoutId into rootView and calls initViews once the host activity is
 * created. It reuses the host activity's closest Kodein container as is, without extending it.
 * fixStatusViewHeight sets R.id.statusBarView to the status bar height.
 */
package com.caldezo.onlinemedicine.base.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.gyf.barlibrary.ImmersionBar
import com.bellerio.medical.R
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

abstract class BaseFragment : Fragment(), KodeinAware, IView {


    protected var rootView: View? = null
    /**
     * Resolved on first access; activity!! throws if the fragment is not attached then.
     */
    protected val parentKodein by closestKodein { activity!! }
    override val kodein: Kodein
        get() = parentKodein


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the root's XML layout params are not applied.
        rootView = inflater.inflate(layoutId, null, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews(savedInstanceState)
    }




    protected fun fixStatusViewHeight() {
        // Layouts without R.id.statusBarView are left unchanged.
        val v = rootView?.findViewById<View>(R.id.statusBarView)
        val lp = v?.layoutParams
        if (lp != null) {
            lp.height = ImmersionBar.getStatusBarHeight(activity!!)
        }
        v?.layoutParams = lp
    }

    /**
     * Empty default, so overriding is optional.
     */
    open fun onTabReselect() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the stored view reference once the fragment is destroyed.
        rootView = null
    }

    @get:LayoutRes
    abstract val layoutId: Int
    abstract fun initViews(savedInstanceState: Bundle?)


}
