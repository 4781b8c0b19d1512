package font

import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import geometry.MultiRect

/**
 * A typeface to draw text with; it measures the text as it is drawn. A null typeface is the
 * default one.
 */
class DrawableFont(val typeface: Typeface?) {

    /**
     * The bounds of the drawn text at the given size, relative to the start of its baseline (so the
     * top is negative). The rect comes from the pool.
     */
    fun measureTextBounds(text: String, textSize: Float): MultiRect {
        val paint = TextPaint()
        paint.typeface = typeface
        paint.textSize = textSize
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        return MultiRect.obtainFromRect(bounds)
    }
}
