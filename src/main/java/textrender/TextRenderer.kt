package textrender

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import model.TextDesign
import text.design.TextLayout

/**
 * Lays a text out with a design and draws the result.
 */
class TextRenderer(private val stateHandler: StateHandler) {
    private var design: TextDesign? = null
    private val invertPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
    }

    /**
     * Lays [text] out anew; the same [seed] gives the same layout. A design may serve several
     * layers, so it lays out one text at a time.
     */
    fun update(layout: TextLayout, text: String, seed: Long) {
        design = synchronized(layout) {
            layout.setStateHandler(stateHandler)
            layout.update(seed)
            layout.layout(text, PAGE_WIDTH)
        }
    }

    fun isUpToDate(): Boolean = design != null

    /**
     * Width by height of the laid out text; 1 before the first update.
     */
    fun getScale(): Float {
        val design = design ?: return 1f
        return design.pageWidth / design.pageHeight
    }

    /**
     * Draws the text [width] pixels wide in [color]. Inverted, the page is filled with the
     * colour and the text is left clear.
     */
    fun draw(canvas: Canvas, width: Int, color: Int, inverted: Boolean) {
        val design = design ?: return
        canvas.save()
        val scale = width / design.pageWidth
        canvas.scale(scale, scale)
        if (inverted) {
            val layer = canvas.saveLayer(0f, 0f, design.pageWidth, design.pageHeight, null)
            design.draw(canvas, color)
            invertPaint.color = color
            canvas.drawRect(0f, 0f, design.pageWidth, design.pageHeight, invertPaint)
            canvas.restoreToCount(layer)
        } else {
            design.draw(canvas, color)
        }
        canvas.restore()
    }

    companion object {
        /**
         * Texts are laid out this wide and scaled when drawn.
         */
        const val PAGE_WIDTH = 1000f
    }
}
