/*
 * Draws a stroked rectangle whose width-to-height ratio is aspect, fitted into the view inset by
 * one stroke width on each side. Setting aspect invalidates the view, so the shape redraws with
 * the new ratio.
 */
package ly.img.android.pesdk.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import geometry.MultiRect

/**
 * Shows the shape of a crop aspect: a frame of width / height [aspect], as large as fits into the
 * view.
 */
class CropAspectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0xFFDDDDDD.toInt()
        strokeWidth = 2f * resources.displayMetrics.density
    }

    var aspect: Float = 1f
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth
        // Fits an aspect:1 shape into the view minus one stroke width per side, then shifts it by
        // that inset. Because a STROKE paint straddles the edge, this keeps the whole line inside
        // the view.
        val frame = MultiRect.obtainFitted(aspect.toDouble(), 1.0, (width - 2 * inset).toDouble(), (height - 2 * inset).toDouble())
        frame.offset(inset, inset)
        canvas.drawRect(frame, paint)
        // obtainFitted is paired with recycle on every draw, so the rect must not be kept beyond
        // onDraw.
        frame.recycle()
    }
}
