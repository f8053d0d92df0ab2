package com.quaranix.giggling.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * The round "skip" button of the splash: its text sits in a filled circle with an outline, and an
 * arc shows how much of the countdown is left.
 *
 * After [reStart] the progress runs down from 100 to 0 in 100 equal steps over [setTimeMillis]
 * milliseconds, on the main thread; every step is reported to the listener, and 0 means the time is
 * up. The countdown stops when the view leaves its window or its screen is finishing.
 */
class CircleProgressbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface OnCountdownProgressListener {
        /** [what] is the value given with the listener; [progress] runs 99 … 0, and 0 means done. */
        fun onProgress(what: Int, progress: Int)
    }

    private var outLineColor = Color.BLACK
    private var outLineWidth = dp(1f)
    private var inCircleColor = Color.TRANSPARENT
    private val progressLineColor = Color.parseColor("#F34A4A")
    private val progressLineWidth = dp(2f)

    private var timeMillis = 3000L

    /** What is left of the countdown, 100 (full) … 0 (finished). */
    var progress = 100
        private set

    private var listener: OnCountdownProgressListener? = null
    private var listenerWhat = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcBounds = RectF()
    private val countdownHandler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            countdownHandler.removeCallbacks(this)
            if (isHostFinishing()) return
            progress = (progress - 1).coerceAtLeast(0)
            invalidate()
            listener?.onProgress(listenerWhat, progress)
            if (progress > 0) countdownHandler.postDelayed(this, stepMillis())
        }
    }

    init {
        gravity = Gravity.CENTER
        if (text.isNullOrEmpty()) text = "跳过"
    }

    fun setOutLineColor(color: Int) {
        outLineColor = color
        invalidate()
    }

    /** Outline width in pixels; 0 draws no outline. */
    fun setOutLineWidth(width: Int) {
        outLineWidth = width.coerceAtLeast(0).toFloat()
        invalidate()
    }

    fun setInCircleColor(color: Int) {
        inCircleColor = color
        invalidate()
    }

    /** Length of the whole countdown in milliseconds. */
    fun setTimeMillis(millis: Long) {
        timeMillis = millis.coerceAtLeast(0)
    }

    fun setCountdownProgressListener(what: Int, listener: OnCountdownProgressListener?) {
        this.listenerWhat = what
        this.listener = listener
    }

    /** Starts the countdown again from full. */
    fun reStart() {
        countdownHandler.removeCallbacks(tick)
        progress = 100
        invalidate()
        countdownHandler.postDelayed(tick, stepMillis())
    }

    private fun stepMillis(): Long = timeMillis / 100

    private fun isHostFinishing(): Boolean {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c.isFinishing
            c = c.baseContext
        }
        return false
    }

    override fun onDetachedFromWindow() {
        countdownHandler.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = maxOf(measuredWidth, measuredHeight)
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = minOf(width, height) / 2f

        paint.style = Paint.Style.FILL
        paint.color = inCircleColor
        canvas.drawCircle(cx, cy, radius - outLineWidth, paint)

        if (outLineWidth > 0) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = outLineWidth
            paint.color = outLineColor
            canvas.drawCircle(cx, cy, radius - outLineWidth / 2f, paint)
        }

        val inset = outLineWidth + progressLineWidth / 2f
        arcBounds.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = progressLineWidth
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = progressLineColor
        canvas.drawArc(arcBounds, -90f, 360f * progress / 100f, false, paint)

        super.onDraw(canvas)
    }

    private fun dp(value: Float): Float = value * resources.displayMetrics.density
}
