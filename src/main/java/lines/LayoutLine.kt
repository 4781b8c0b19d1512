package lines

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import app.controls.ControlItem
import attributes.Alignment
import geometry.MultiRect
import words.Geometry

/**
 * One row of a text design, [width] wide. prepare() sizes it; TextDesign then stacks the lines
 * and draws each into its bounds.
 */
abstract class LayoutLine(val words: Geometry, val width: Float, val attributes: Alignment) {
    private val sizing = Sizing()
    private val colorSet = ColorSet()
    private val bounds: MultiRect = MultiRect.obtainPermanent()
    private var offset = 0f
    private var textSize = 0f
    private val textBounds = Rect()
    protected val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun getSizing(): Sizing = sizing

    fun getColorSet(): ColorSet = colorSet

    /**
     * Where the line is drawn; set by draw.
     */
    fun getBounds(): MultiRect = bounds

    /**
     * Space left free above the line.
     */
    fun setOffset(offset: Float) {
        this.offset = offset
    }

    /**
     * The room the line takes in the layout: its offset and its height.
     */
    val height: Float
        get() = offset + sizing.getScale()

    /**
     * Sizes the line for its width; lines that set text find their text size here.
     */
    open fun prepare() {}

    /**
     * The text size of the line.
     */
    protected fun getControlValue(): Float = textSize

    protected fun setControlValue(textSize: Float) {
        this.textSize = textSize
    }

    /**
     * Where text narrower than the line sits.
     */
    protected open val align: Paint.Align
        get() = attributes.horizontalAlignment

    /**
     * The text rows of the line, top to bottom.
     */
    protected open fun createItems(): List<ControlItem> =
        listOf(ControlItem(words.text(), getControlValue(), colorSet.getColor()))

    /**
     * Tight bounds of [text] in the line's font at [size].
     */
    protected fun measure(text: String, size: Float = REFERENCE_SIZE): Rect {
        textPaint.typeface = attributes.font.typeface
        textPaint.textSize = size
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        return textBounds
    }

    fun draw(canvas: Canvas, top: Float, color: Int) {
        colorSet.setColor(color)
        bounds.set(0f, top + offset, width, top + offset + sizing.getScale())
        onDraw(canvas)
    }

    /**
     * Draws the rows of createItems one under the other, from the top of the bounds.
     */
    protected open fun onDraw(canvas: Canvas) {
        var top = bounds.top
        for (item in createItems()) {
            val rect = measure(item.text, item.value)
            textPaint.color = item.color
            val x = when (align) {
                Paint.Align.LEFT -> bounds.left - rect.left
                Paint.Align.RIGHT -> bounds.right - rect.right
                else -> bounds.centerX() - rect.exactCenterX()
            }
            canvas.drawText(item.text, x, top - rect.top, textPaint)
            top += rect.height() + item.value * ROW_GAP
        }
    }

    /**
     * The line's height in layout units.
     */
    class Sizing {
        private var scale = 0f

        fun getScale(): Float = scale

        fun setScale(scale: Float) {
            this.scale = scale
        }
    }

    /**
     * The design's colour, and one that reads on it.
     */
    class ColorSet {
        private var color = Color.WHITE

        fun getColor(): Int = color

        fun setColor(color: Int) {
            this.color = color
        }

        fun getSecondaryColor(): Int {
            val light = 0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)
            return if (light > 150f) Color.BLACK else Color.WHITE
        }
    }

    companion object {
        /**
         * Text is measured at this size and scaled from there.
         */
        const val REFERENCE_SIZE = 1000f

        /**
         * Space between two rows of one line, relative to the text size.
         */
        const val ROW_GAP = 0.2f
    }
}
