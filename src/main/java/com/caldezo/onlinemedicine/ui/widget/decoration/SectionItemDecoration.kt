/*
 * Draws a filled bar with a section name above the first item of each run of items that share a
 * name in a RecyclerView. getItemOffsets reserves sectionHeight above each such item, and onDraw
 * paints into that gap for every attached child. Both decide through isFirstInSection, which
 * compares a position's name with the previous position's name via the listener. The Builder
 * gathers the listener, colours and sizes. Any numeric value left unset stays 0, so a header with
 * height 0 takes no room.
 */
package com.caldezo.onlinemedicine.ui.widget.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表分组标题：在每组第一项上方画出该组名称（如城市首字母）
 *
 * Items with the same section name must be adjacent. Build it with [Builder]; height and text
 * size are in pixels.
 */
class SectionItemDecoration private constructor(
    private val listener: SectionListener,
    private val sectionHeight: Int,
    backgroundColor: Int,
    textColor: Int,
    textSize: Int
) : RecyclerView.ItemDecoration() {

    /**
     * Names the section of the item at an adapter position.
     */
    interface SectionListener {
        /**
         * Called for a position and for the position before it, so it must answer for every
         * adapter position from 0 upward.
         */
        fun getSectionName(position: Int): String
    }

    private val backgroundPaint = Paint().apply { color = backgroundColor }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        this.textSize = textSize.toFloat()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // The first item of each section leaves room above itself for the header.
        if (isFirstInSection(parent.getChildAdapterPosition(view))) {
            // Other items keep the offsets from super, so only section starts are pushed down.
            outRect.top = sectionHeight
        }
    }

    /**
     * Runs before the children are drawn, but the bar lies in the reserved gap, so items do not
     * cover it.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        // The name starts at the list's left padding plus 16dp.
        val textStart = left + TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, parent.resources.displayMetrics
        )
        val fontMetrics = textPaint.fontMetrics
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (!isFirstInSection(position)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The bar ends just above the child's top margin. For example, child.top 200,
            // topMargin 0 and sectionHeight 48 give a bar from 152 to 200.
            val bottom = child.top - params.topMargin
            val top = bottom - sectionHeight
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), backgroundPaint)
            // Vertically centred in the header.
            val baseline = top + (sectionHeight - fontMetrics.bottom - fontMetrics.top) / 2
            // The name is asked for by adapter position, not by child index, so scrolling does not
            // change which name a header shows.
            c.drawText(listener.getSectionName(position), textStart, baseline, textPaint)
        }
    }

    private fun isFirstInSection(position: Int): Boolean {
        // A child with no adapter position gets neither a gap nor a header.
        if (position == RecyclerView.NO_POSITION) return false
        if (position == 0) return true
        // For the names A, A, B, positions 0 and 2 start sections and position 1 does not.
        return listener.getSectionName(position) != listener.getSectionName(position - 1)
    }

    class Builder {
        private var listener: SectionListener? = null
        private var height = 0
        private var backgroundColor = 0
        private var textColor = 0
        /**
         * Width, colours and size default to 0 when their setter is not called.
         */
        private var textSize = 0

        fun setBackgroundColor(color: Int): Builder {
            backgroundColor = color
            return this
        }

        fun setHeight(height: Int): Builder {
            this.height = height
            return this
        }

        fun setTextColor(color: Int): Builder {
            textColor = color
            return this
        }

        fun setTextSize(size: Int): Builder {
            textSize = size
            return this
        }

        fun setListener(listener: SectionListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Throws if no listener was set.
         */
        fun build(): SectionItemDecoration =
            SectionItemDecoration(listener!!, height, backgroundColor, textColor, textSize)
    }
}
