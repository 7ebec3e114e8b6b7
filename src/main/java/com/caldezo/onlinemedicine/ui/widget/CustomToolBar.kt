/*
 * Toolbar subclass that can center its title text. setTitleCenter scans direct children for a
 * TextView whose text equals the current title, then centers its gravity and gives it wrap-content
 * width and full height. Call it after the title is set so that view exists.
 */
package com.caldezo.onlinemedicine.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.caldezo.onlinemedicine.R

class CustomToolBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.toolbarStyle) : Toolbar(context, attrs, defStyle) {

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
    }

    fun setTitleCenter(){
        var count = childCount
        for (i in 0 until count){
            var child = getChildAt(i)
            if (child is TextView){
                // Matching is by text, so any child TextView showing the same text is centered
                // too.
                if (title == child.text){
                    child.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL;
                    val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                    layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL;
                    child.layoutParams = layoutParams
                }
            }
        }
    }

}
