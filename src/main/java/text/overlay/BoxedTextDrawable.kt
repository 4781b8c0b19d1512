/*
 * Renders text produced by a subclass's generateText, on an optional rounded box with an optional
 * outline, all with one bundled font. The paints, the text and its measured bounds are created
 * lazily on first use, so they pick up subclass overrides of the size, padding and offset getters.
 * calculateSize adds padding and offsets around the measured text, and draw uses that size for the
 * box and the layer. A text color of 0 combined with a box color cuts the text out of the box.
 */
package text.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.TextPaint
import font.DrawableFont
import geometry.MultiRect
import geometry.Size2
import kotlin.math.roundToInt

/**
 * Draws a text enclosed in a box.
 */
abstract class BoxedTextDrawable(
    context: Context,
    private val color: Int,
    font: FontDrawable.FontName = FontDrawable.FontName.OpenSans,
    strokeColor: Int = 0,
    boxColor: Int = 0
) : FontDrawable(context) {

    companion object {}

    private val textSize = 200F

    private val padding = 70F

    private val cornerRadius = 50F
    private val drawableFont = getDrawableFont(font)

    /**
     * A box color of 0 yields no paint, so drawBox draws nothing.
     */
    private val boxPaint: Lazy<Paint?> = lazy {
        if (boxColor != 0) {
            Paint().apply {
                isAntiAlias = true
                color = boxColor
                style = Paint.Style.FILL
            }
        } else {
            null
        }
    }

    private val basePaint: Lazy<TextPaint> = lazy {
        TextPaint().apply {
            isAntiAlias = true
            textAlign = Paint.Align.LEFT
            // Reading the size through the overridable getter lets subclasses change the font size
            // before the paint is first built.
            textSize = this@BoxedTextDrawable.getTextSize()
            style = Paint.Style.FILL
            typeface = getDrawableFont().typeface
        }
    }
    private val textPaint: Lazy<TextPaint> = lazy {
        TextPaint(basePaint.value).apply {
            // With no text color the glyphs are drawn white in SRC_OUT mode when a box exists,
            // clearing the box pixels they cover so the text shows as transparent holes.
            if (this@BoxedTextDrawable.color == 0) {
                color = Color.WHITE
                if (getBoxPaint() != null) {
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                }
            } else {
                color = this@BoxedTextDrawable.color
            }
        }
    }


    /**
     * Copies the base paint so the outline uses the same typeface and size.
     */
    private val strokePaint: Lazy<TextPaint?> = lazy {
        if (strokeColor != 0) {
            TextPaint(basePaint.value).apply {
                style = Paint.Style.STROKE
                strokeWidth = 6F
                color = strokeColor
            }
        } else {
            null
        }
    }
    private val text: Lazy<String> = lazy {
        generateText()
    }
    /**
     * Measured once, so later changes to the text or size are not reflected here or in
     * calculateSize.
     */
    private val textBounds: Lazy<MultiRect> = lazy {
        getDrawableFont().measureTextBounds(getText(), getTextSize())
    }

    private var offsetTop: Float = 0F

    private var offsetLeft: Float = 0F

    private var offsetRight: Float = 0F

    private var offsetBottom: Float = 0F

    protected open fun getOffsetTop(): Float {
        return offsetTop
    }

    protected open fun getOffsetLeft(): Float {
        return offsetLeft
    }

    protected open fun getOffsetRight(): Float {
        return offsetRight
    }

    protected open fun getOffsetBottom(): Float {
        return offsetBottom
    }

    protected open fun getCornerRadius(): Float {
        return cornerRadius
    }

    protected open fun getTextSize(): Float {
        return textSize
    }

    protected open fun getPadding(): Float {
        return padding
    }

    /**
     * For example, bounds 400×120 with padding 70 and zero offsets give 540×260.
     */
    override fun calculateSize(): Size2 {
        return Size2(
            (textBounds.value.width() + 2 * getPadding() + getOffsetLeft() + getOffsetRight()).roundToInt(),
            (textBounds.value.height() + 2 * getPadding() + getOffsetTop() + getOffsetBottom()).roundToInt()
        )
    }

    protected fun getBoxPaint(): Paint? {
        return boxPaint.value
    }

    protected fun getDrawableFont(): DrawableFont {
        return drawableFont
    }

    protected fun getText(): String {
        return text.value
    }

    protected fun getTextBounds(): MultiRect {
        return textBounds.value
    }

    protected fun getTextPaint(): TextPaint {
        return textPaint.value
    }

    protected fun getBasePaint(): TextPaint {
        return basePaint.value
    }

    protected fun getStrokePaint(): TextPaint? {
        return strokePaint.value
    }

    protected open fun drawBox(canvas: Canvas) {
        // The rounded rect fills the drawable size minus the four offsets, and is recycled right
        // after drawing.
        getBoxPaint()?.let { paint ->
            val boxRect = MultiRect.obtainWithBounds(
                getOffsetTop(),
                getOffsetLeft(),
                size.width - getOffsetLeft() - getOffsetRight(),
                size.height - getOffsetTop() - getOffsetBottom()
            )
            canvas.drawRoundRect(boxRect, getCornerRadius(), getCornerRadius(), paint)
            boxRect.recycle()
        }
    }

    override fun draw(canvas: Canvas) {
        canvas.save()

        val paint = getTextPaint()
        val stroke = getStrokePaint()

        // The separate layer confines the SRC_OUT text to the box drawn in it, so it does not
        // erase what is already on the canvas below.
        if (color == 0) {
            canvas.saveLayer(0F, 0F, size.width.toFloat(), size.height.toFloat(), Paint(), Canvas.ALL_SAVE_FLAG)
        }
        drawBox(canvas)
        // Shifts by the bounds origin so the glyphs' top-left lands at the padded position instead
        // of the baseline.
        canvas.translate(-getTextBounds().left, -getTextBounds().top)
        if (stroke != null) {
            // The outline is first drawn 3.5 px right and 3 px down beneath the fill, then again
            // aligned on top of it.
            canvas.drawText(
                getText(),
                getOffsetLeft() + getPadding() + 3.5F,
                getOffsetTop() + getPadding() + 3F,
                stroke
            )
        }
        canvas.drawText(getText(), getOffsetLeft() + getPadding(), getOffsetTop() + getPadding(), paint)
        if (stroke != null) {
            canvas.drawText(getText(), getOffsetLeft() + getPadding(), getOffsetTop() + getPadding(), stroke)
        }

        // Closes the layer opened above, compositing the box and cut-out text together.
        if (color == 0) {
            canvas.restore()
        }
        // Matches the save at the start, undoing the translation.
        canvas.restore()
    }

    /**
     * This method returns the text to be rendered. The text is created the first time it is used.
     *
     * @return generated text
     */
    abstract fun generateText(): String
}
