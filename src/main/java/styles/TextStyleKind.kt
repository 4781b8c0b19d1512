/*
 * Three fixed decorations that a design can pick. Each one draws around the frame rect with the
 * paint and stroke width it is given. Every draw sets the paint's style, and FRAME and CORNERS
 * also set its stroke width, so the paint passed in stays changed after the call.
 */
package styles

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * The decorations a design can pick from.
 */
enum class TextStyleKind : TextStyle {
    /** A rectangle around the text. */
    FRAME {
        override fun draw(canvas: Canvas, frame: RectF, strokeWidth: Float, paint: Paint) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            canvas.drawRect(frame, paint)
        }
    },

    /** A bar above and one below the text. */
    BARS {
        override fun draw(canvas: Canvas, frame: RectF, strokeWidth: Float, paint: Paint) {
            paint.style = Paint.Style.FILL
            // Each bar is strokeWidth tall and centred on the frame's top or bottom edge; for
            // example a top of 100 and a width of 4 fill 98 to 102.
            canvas.drawRect(frame.left, frame.top - strokeWidth / 2, frame.right, frame.top + strokeWidth / 2, paint)
            canvas.drawRect(frame.left, frame.bottom - strokeWidth / 2, frame.right, frame.bottom + strokeWidth / 2, paint)
        }
    },

    /** The four corners of a rectangle. */
    CORNERS {
        override fun draw(canvas: Canvas, frame: RectF, strokeWidth: Float, paint: Paint) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            // Each arm is a quarter of the shorter side, for example 40 for a 200 x 160 frame. The
            // signs of dx and dy make every arm point inwards from its corner.
            val arm = minOf(frame.width(), frame.height()) / 4
            for ((x, dx) in listOf(frame.left to arm, frame.right to -arm)) {
                for ((y, dy) in listOf(frame.top to arm, frame.bottom to -arm)) {
                    canvas.drawLine(x, y, x + dx, y, paint)
                    canvas.drawLine(x, y, x, y + dy, paint)
                }
            }
        }
    };

    companion object {
        /**
         * Every constant, in the order they are declared.
         */
        fun allStyles(): Array<TextStyleKind> = values()
    }
}
