package com.zennorel.layouts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout whose bottom edge is slanted by [angle] degrees: a positive angle raises the
 * bottom-right corner, a negative one the bottom-left corner, and 0 leaves a plain rectangle.
 * The background and the children are both clipped.
 */
class AwesomeDiagonal @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val clipPath = Path()

    // Starts at 15 degrees, the angle ViewResizeAnimation counts down from.
    var angle: Float = 15f
        set(value) {
            field = value
            invalidate()
        }

    init {
        // draw() is skipped for a layout without a background unless this is cleared.
        setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // Angles of 90 degrees or more are held just below it; the rise never passes the full height.
        val a = Math.min(Math.abs(angle), 89.9f)
        if (a == 0f || w <= 0f || h <= 0f) {
            super.draw(canvas)
            return
        }
        val rise = Math.min(w * Math.tan(Math.toRadians(a.toDouble())).toFloat(), h)
        clipPath.reset()
        clipPath.moveTo(0f, 0f)
        clipPath.lineTo(w, 0f)
        if (angle > 0) {
            clipPath.lineTo(w, h - rise)
            clipPath.lineTo(0f, h)
        } else {
            clipPath.lineTo(w, h)
            clipPath.lineTo(0f, h - rise)
        }
        clipPath.close()
        val count = canvas.save()
        canvas.clipPath(clipPath)
        super.draw(canvas)
        canvas.restoreToCount(count)
    }
}
