/*
 * Turns a SuperTextView into a colored action button. The Type picks a pair of normal and pressed
 * colors from resources, then the view is made visible, its center text is set and its shape
 * selector is rebuilt with those colors.
 */
package com.caldezo.onlinemedicine.ui.user

import androidx.core.content.ContextCompat
import com.allen.library.SuperTextView
import com.caldezo.onlinemedicine.R
import com.caldezo.onlinemedicine.ext.visiable

object ActionButtonUtil {
    enum class Type {
        CYAN, BLUE, GREEN
    }

    /**
     * Each Type branch assigns both vals, so the when covers every enum constant and the colors
     * are definitely set before use.
     */
    fun change(target: SuperTextView, text: String, type: Type) {
        val ctx = target.context
        val colorNormal: Int
        val colorPressed: Int
        when (type) {
            Type.CYAN -> {
                colorNormal = ContextCompat.getColor(ctx, R.color.cyan_button_normal_color)
                colorPressed = ContextCompat.getColor(ctx, R.color.cyan_button_pressed_color)

            }
            Type.BLUE -> {
                colorNormal = ContextCompat.getColor(ctx, R.color.blue_button_normal_color)
                colorPressed = ContextCompat.getColor(ctx, R.color.blue_button_pressed_color)

            }
            Type.GREEN -> {
                colorNormal = ContextCompat.getColor(ctx, R.color.green_button_normal_color)
                colorPressed = ContextCompat.getColor(ctx, R.color.green_button_pressed_color)
            }
        }
        target.visiable()
        target.setCenterString(text)
        // Colors are set on the view's shape builder and take effect only once into(target)
        // applies it to the view.
        target.shapeBuilder
            .setShapeSelectorNormalColor(colorNormal)
            .setShapeSelectorPressedColor(colorPressed)
            .into(target)
    }


}
