/*
 * Keeps a value clamped to [min, max] and draws it as a thumb on a horizontal track, with a tick
 * at zero when the range spans zero. Both the value setter and touch input go through update.
 * update clamps, redraws and notifies the listener only when the clamped value differs from the
 * current one, flagging whether the change came from touch. Setting min or max only redraws; it
 * does not re-clamp the stored value.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A horizontal slider for a value between [min] and [max]: a track with a mark at zero and a
 * thumb at the value; dragging along it sets the value.
 */
class AdjustSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Told of every change of the value; [fromUser] is true when the user dragged the slider.
     */
    interface ChangeListener {
        fun onSliderChange(slider: AdjustSlider, value: Float, fromUser: Boolean)
    }

    private val density = resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF777777.toInt()
        strokeWidth = 2f * density
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
    }
    private val thumbRadius = 8f * density

    var changeListener: ChangeListener? = null

    var min = 0f
        set(value) {
            field = value
            invalidate()
        }

    var max = 100f
        set(value) {
            field = value
            invalidate()
        }

    private var current = 0f

    var value: Float
        get() = current
        set(value) = update(value, false)

    /**
     * For example, with range 0..1 and current 0.5, update(1.4) clamps to 1, stores it and
     * notifies; a following update(1.2) also clamps to 1 and does nothing. coerceIn throws if min
     * exceeds max, so min must stay at most max.
     */
    private fun update(value: Float, fromUser: Boolean) {
        val clamped = value.coerceIn(min, max)
        if (clamped != current) {
            current = clamped
            invalidate()
            changeListener?.onSliderChange(this, clamped, fromUser)
        }
    }

    /**
     * Maps a value to an x between thumbRadius and width minus thumbRadius, so the thumb circle is
     * never cut off at the ends. For example, with width 216, radius 8 and range 0..100, value 50
     * gives 8 + 200·0.5 = 108.
     */
    private fun xOf(value: Float) = thumbRadius + (width - 2 * thumbRadius) * (value - min) / (max - min)

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        canvas.drawLine(thumbRadius, centerY, width - thumbRadius, centerY, trackPaint)
        // The zero tick is drawn only when zero lies strictly inside the range.
        if (min < 0f && max > 0f) {
            canvas.drawLine(xOf(0f), centerY - thumbRadius, xOf(0f), centerY + thumbRadius, trackPaint)
        }
        canvas.drawCircle(xOf(value), centerY, thumbRadius, thumbPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A view no wider than the thumb has no track length to map onto, and the divisor below
        // would be zero or negative, so the touch is left unhandled.
        if (width <= 2 * thumbRadius) return false
        // This is the inverse of xOf. With width 216, radius 8 and range 0..100, a touch at x 58
        // gives 100·50/200 = 25. Touches past either end are clamped by update. Every touch event,
        // whether down, move or up, sets the value.
        update(min + (max - min) * (event.x - thumbRadius) / (width - 2 * thumbRadius), true)
        return true
    }
}
