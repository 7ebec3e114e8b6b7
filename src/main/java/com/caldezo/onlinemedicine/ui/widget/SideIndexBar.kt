package com.caldezo.onlinemedicine.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.caldezo.onlinemedicine.R

/**
 * 城市列表右侧的字母索引条
 *
 * Draws A to Z top to bottom, each letter in an equal slice of the height. Touching or dragging
 * over a letter reports it, with its index, to the listener; the touched letter is highlighted
 * until the finger lifts.
 */
class SideIndexBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    /**
     * Called with the letter under the finger and its index (0 for "A"), only when it changes.
     */
    interface OnIndexTouchedChangedListener {
        fun onIndexChanged(index: String, position: Int)
    }

    private val indexItems = ('A'..'Z').map { it.toString() }

    private var onIndexChangedListener: OnIndexTouchedChangedListener? = null

    /**
     * -1 while nothing is touched.
     */
    private var currentIndex = -1

    private val normalColor = Color.GRAY
    private val selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }

    fun setOnIndexChangedListener(listener: OnIndexTouchedChangedListener) {
        onIndexChangedListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = itemHeight()
        val fontMetrics = paint.fontMetrics
        // Offset from a slice's centre to the text baseline, so each letter is vertically centred.
        val baselineOffset = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent
        val x = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        indexItems.forEachIndexed { i, item ->
            paint.color = if (i == currentIndex) selectedColor else normalColor
            val centerY = paddingTop + itemHeight * i + itemHeight / 2
            canvas.drawText(item, x, centerY + baselineOffset, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val itemHeight = itemHeight()
                if (itemHeight <= 0f) return true
                // A finger above or below the letters counts as the first or last one.
                val index = ((event.y - paddingTop) / itemHeight).toInt().coerceIn(0, indexItems.size - 1)
                if (index != currentIndex) {
                    currentIndex = index
                    invalidate()
                    onIndexChangedListener?.onIndexChanged(indexItems[index], index)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                currentIndex = -1
                invalidate()
            }
        }
        return true
    }

    private fun itemHeight(): Float = (height - paddingTop - paddingBottom).toFloat() / indexItems.size
}
