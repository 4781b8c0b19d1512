/*
 * Draws a grey track inset by 16 dp on each side and a white thumb placed at value's fraction of
 * min..max, and turns touches into values. Each setter of min, max and value invalidates the view,
 * so changing any of them redraws it; setRange sets both ends and so invalidates twice. A touch
 * first overwrites value from the finger's x and only then tells the listener. Down and move
 * report the change, while up and cancel report it once more and then end it.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A horizontal slider of a value between [min] and [max]: dragging the thumb changes the value and
 * tells the listener, lifting the finger ends the change.
 */
class SeekSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    interface OnSeekBarChangeListener {
        fun onSeekBarChanged(bar: SeekSlider, value: Float)

        fun onSeekBarChangeEnded(bar: SeekSlider, value: Float)
    }

    var min = 0f
        set(value) {
            field = value
            invalidate()
        }
    var max = 1f
        set(value) {
            field = value
            invalidate()
        }
    var value = 0f
        set(value) {
            field = value
            invalidate()
        }

    private var listener: OnSeekBarChangeListener? = null
    /**
     * Sizes below are in dp turned into pixels; e.g. at density 2 the padding is 32 px.
     */
    private val density = resources.displayMetrics.density
    private val padding = 16 * density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF888888.toInt()
        strokeWidth = 2 * density
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFFFFF.toInt() }

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        this.listener = listener
    }

    fun setRange(min: Float, max: Float) {
        this.min = min
        this.max = max
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width follows the parent's spec, and height asks for 40 dp within the limits of its
        // spec.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize((40 * density).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        canvas.drawLine(padding, centerY, width - padding, centerY, trackPaint)
        val range = max - min
        // The fraction is clamped to 0..1, so a value outside the range pins the thumb to an end,
        // and an empty range puts it at the start. E.g. width 232, padding 16, min 0, max 2, value
        // 0.5: x = 16 + 200 * 0.25 = 66.
        val x = padding + (width - 2 * padding) * (if (range != 0f) ((value - min) / range).coerceIn(0f, 1f) else 0f)
        canvas.drawCircle(x, centerY, 8 * density, thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val trackWidth = width - 2 * padding
        // Skipped when the view is no wider than both paddings, so there is no division by zero.
        // The listener then gets the unchanged value.
        if (trackWidth > 0) {
            value = min + ((event.x - padding) / trackWidth).coerceIn(0f, 1f) * (max - min)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> listener?.onSeekBarChanged(this, value)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                listener?.onSeekBarChanged(this, value)
                listener?.onSeekBarChangeEnded(this, value)
            }
        }
        // Consumes every touch, so the move and up events of the gesture keep arriving after the
        // down.
        return true
    }
}
