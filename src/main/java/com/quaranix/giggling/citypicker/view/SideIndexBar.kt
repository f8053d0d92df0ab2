/*
 * Draws a vertical column of index entries, maps a touch's y to one entry and reports it to a
 * listener and to an optional overlay TextView. A touch goes from onTouchEvent through indexAt to
 * select, which highlights the entry, fills the overlay and calls the listener. Lifting or
 * cancelling the finger clears the highlight and hides the overlay. setIndexes replaces the
 * entries and drops any highlight.
 */
package com.quaranix.giggling.citypicker.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * The letter column beside the city list: touching or dragging over an entry reports it, and the
 * optional overlay view shows the entry in large type while the finger is down.
 */
class SideIndexBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Receives the entry's text and its position in indexes, each time select runs for a valid
     * entry.
     */
    fun interface OnIndexTouchedChangedListener {
        fun onIndexChanged(index: String, position: Int)
    }

    /** The entries shown, top to bottom. */
    var indexes: List<String> = emptyList()
        private set
    /**
     * Position of the highlighted entry, or -1 for none; set by select and reset by setIndexes and
     * by finger up or cancel.
     */
    private var current = -1
    private var listener: OnIndexTouchedChangedListener? = null
    private var overlay: TextView? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        // Converts 12sp to pixels with scaledDensity, so the user's font scale applies.
        textSize = 12 * resources.displayMetrics.scaledDensity
    }
    private val textColor = Color.parseColor("#666666")
    private val selectedColor = Color.parseColor("#F34A4A")

    fun setIndexes(items: List<String>) {
        indexes = items
        // An old position may not exist in the new list, so the highlight is dropped.
        current = -1
        requestLayout()
        invalidate()
    }

    fun setOverlayTextView(view: TextView?) {
        overlay = view
    }

    fun setOnIndexChangedListener(l: OnIndexTouchedChangedListener?) {
        listener = l
    }

    /**
     * Entries share the padded height equally, capped at 1.6 times the text size; with a padded
     * height of 400px and 10 entries each gets 40px, but with 5 entries 80px is capped to 57.6px
     * when textSize is 36px.
     */
    private fun itemHeight(): Float =
        if (indexes.isEmpty()) 0f else minOf((height - paddingTop - paddingBottom) / indexes.size.toFloat(), paint.textSize * 1.6f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (indexes.isEmpty()) return
        val h = itemHeight()
        // Leftover space is split above and below so the column sits vertically centred; indexAt
        // uses the same formula and must stay in step with it.
        val top = paddingTop + (height - paddingTop - paddingBottom - h * indexes.size) / 2f
        val x = width / 2f
        val fm = paint.fontMetrics
        for ((i, text) in indexes.withIndex()) {
            paint.color = if (i == current) selectedColor else textColor
            val cy = top + h * i + h / 2f
            // Subtracting half of ascent plus descent moves the baseline so the glyphs are centred
            // on cy.
            canvas.drawText(text, x, cy - (fm.ascent + fm.descent) / 2f, paint)
        }
    }

    /** The entry under the given y, or -1. */
    fun indexAt(y: Float): Int {
        if (indexes.isEmpty()) return -1
        val h = itemHeight()
        if (h <= 0f) return -1
        val top = paddingTop + (height - paddingTop - paddingBottom - h * indexes.size) / 2f
        // Positions outside the column clamp to the first or last entry; with top 20 and h 40, y
        // 95 gives 1.875, truncated to entry 1.
        return ((y - top) / h).toInt().coerceIn(0, indexes.size - 1)
    }

    /** Reports entry i as if it was touched. */
    fun select(i: Int) {
        if (i !in indexes.indices) return
        // Only a change of highlight redraws; the overlay and listener still run on every call.
        if (i != current) {
            current = i
            invalidate()
        }
        overlay?.let {
            it.text = indexes[i]
            it.visibility = VISIBLE
        }
        listener?.onIndexChanged(indexes[i], i)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                val i = indexAt(event.y)
                // A drag inside one entry does not fire again; with no entries indexAt gives -1,
                // which select ignores.
                if (i != current) select(i)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                current = -1
                overlay?.visibility = GONE
                invalidate()
                // Only a real lift counts as a click; a cancel does not.
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean = super.performClick()
}
