/*
 * Swaps one content child for a shared state panel (image plus tip) to show loading, empty or
 * error states. Inflation must come from XML, because the only constructor takes an AttributeSet
 * and setup runs in onFinishInflate. At that point the first child becomes the content and the
 * panel is added after it. Each show method hides one of the two views and shows the other. Empty
 * and error use the same image and differ only in their default tip.
 */
package com.mivabex.reimu.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bellerio.medical.R
import com.caldezo.onlinemedicine.Constants
import com.caldezo.onlinemedicine.ext.gone
import com.caldezo.onlinemedicine.ext.visiable

class StateLayout(context: Context, attributeSet: AttributeSet) :
        RelativeLayout(context, attributeSet) {

    /**
     * 内容视图
     */
    private var contentView: View? = null
    /**
     * 状态视图
     */
    private var stateView: View? = null

    /**
     * 状态图片
     */
    private var stateImg: ImageView? = null

    /**
     * 状态tip
     */
    private var stateTip: TextView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        init()
    }

    private fun init() {
        // Read before the panel is added, so index 0 is the XML child; the panel becomes the last
        // child and draws above it.
        contentView = getChildAt(0)
        stateView = LayoutInflater.from(context).inflate(R.layout.state_tip, this, false)
        addView(stateView)
        stateImg = stateView?.findViewById(R.id.stateImg)
        stateTip = stateView?.findViewById(R.id.state_tip)
    }

    fun showContentView() {
        contentView?.visiable()
        stateView?.gone()
    }

    fun showStateView(imgResId: Int, tip: String?) {
        contentView?.gone()
        stateView?.visiable()
        // The image is made visible again on every call, and the tip may be null, which clears it.
        stateImg?.setImageResource(imgResId)
        stateImg?.visiable()
        stateTip?.text = tip
    }

    fun showLoadView(tip: String) {
        contentView?.gone()
        stateView?.visiable()
        stateImg?.visiable()
        // The non-null assertion requires this to run after onFinishInflate; the image is a mipmap
        // animation loaded with Glide.
        Glide.with(context).load(R.mipmap.load).into(stateImg!!)
        stateTip?.text = tip
    }

    fun showLoadView() {
        showLoadView(Constants.Tip.LOADING)
    }

    fun showEmptyView(tip: String) {
        showStateView(R.mipmap.empty, tip)
    }

    fun showEmptyView() {
        showEmptyView(Constants.Tip.EMPTY)
    }

    fun showErrorView(tip: String?) {
        // Errors use the same image as the empty state.
        showStateView(R.mipmap.empty, tip)
    }

    fun showErrorView() {
        showErrorView(Constants.Tip.ERROR)
    }
}
