/*
 * Draws a clock face whose hour and minute hands show the time read at construction, on a fixed
 * 1024 square canvas. draw rotates each hand's tip about the centre, joins both tips through the
 * centre in one stroked path, then paints fill, outline ring and hands in that order so each layer
 * covers the one before.
 */
package stickers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import geometry.Size2
import geometry.TransformMatrix
import text.overlay.FontDrawable
import java.util.Calendar

open class AnalogClockSticker(context: Context,
                              handColor: Int,
                              fillColor: Int,
                              outlineColor: Int) : FontDrawable(context) {

    override fun calculateSize(): Size2 = Size2(1024, 1024)

    private val outlinePaint = Paint().apply {
        isAntiAlias = true
        color = outlineColor
        style = Paint.Style.STROKE
        strokeWidth = OUTLINE_WIDTH
    }

    private val fillPaint = Paint().apply {
        isAntiAlias = true
        color = fillColor
        style = Paint.Style.FILL
    }

    private val handPaint = Paint().apply {
        isAntiAlias = true
        color = handColor
        style = Paint.Style.STROKE
        strokeWidth = LINE_WIDTH
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.BEVEL
    }

    /**
     * The time is sampled once, when the sticker is built, so every later draw keeps showing that
     * time; HOUR is the 12-hour field, 0 to 11.
     */
    private val calendar = Calendar.getInstance()
    private val hours: Int = calendar.get(Calendar.HOUR)
    private val minutes: Int = calendar.get(Calendar.MINUTE)

    override fun draw(canvas: Canvas) {
        // Hour hand.
        val hourHandEndPoint = floatArrayOf(CENTER_X, CENTER_Y - HOUR_LINE_LENGTH)
        val hourTranslateMatrix = TransformMatrix.obtain().apply {
            // Only whole hours count, so at 3:45 the hour hand gets 3 * 360 / 12 = 90 degrees, the
            // same as at 3:00.
            val rotate = hours * 360f / 12
            setRotate(rotate, CENTER_X, CENTER_Y)
            mapPoints(hourHandEndPoint)
            recycle()
        }

        // Minute hand.
        val minuteHandEndPoint = floatArrayOf(CENTER_X, CENTER_Y - MINUTE_LINE_LENGTH)
        val minuteTranslateMatrix = TransformMatrix.obtain().apply {
            val rotate = minutes * 360f / 60
            setRotate(rotate, CENTER_X, CENTER_Y)
            mapPoints(minuteHandEndPoint)
            recycle()
        }

        // A single path from hour tip through the centre to minute tip lets the bevel join shape
        // the corner and the round caps finish both tips.
        val path = Path().apply {
            moveTo(hourHandEndPoint[0], hourHandEndPoint[1])
            lineTo(CENTER_X, CENTER_Y)
            lineTo(minuteHandEndPoint[0], minuteHandEndPoint[1])
        }

        canvas.run {
            drawCircle(CENTER_X, CENTER_Y, RADIUS, fillPaint)
            drawCircle(CENTER_X, CENTER_Y, RADIUS, outlinePaint)
            drawPath(path, handPaint)
        }

    }

    private companion object {
        private const val LINE_WIDTH = 60f
        private const val OUTLINE_WIDTH = 40f
        private const val MINUTE_LINE_LENGTH = 355f
        private const val HOUR_LINE_LENGTH = 265f
        private const val CENTER_Y = 512f
        private const val CENTER_X = 512f
        /**
         * The 40 px outline is centred on the radius, so 492 + 20 = 512 keeps the ring just inside
         * the 1024 canvas.
         */
        private const val RADIUS = 492f
    }
}
