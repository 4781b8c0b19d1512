package styles

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * A decoration drawn around the whole text of a design, inside its padding.
 */
interface TextStyle {
    /**
     * Draws around [frame], a rect halfway between the text and the page edge, with lines
     * [strokeWidth] thick in the colour of [paint].
     */
    fun draw(canvas: Canvas, frame: RectF, strokeWidth: Float, paint: Paint)
}
