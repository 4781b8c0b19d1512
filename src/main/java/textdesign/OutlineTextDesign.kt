/*
 * A text design that uppercases the text and draws every line as an outline in a single font. Each
 * layout call first takes the next font from fontProvider and stores it, so getFontForLine returns
 * that same font for every line of the run. OutlineLine switches the text paint to stroke style,
 * with a width proportional to the control value, before the plain line draws. Both the
 * no-argument constructor and the CREATOR end in the constructors that take an identifier and
 * fonts or a parcel.
 */
package textdesign

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.fonts.BundledFont
import attributes.Alignment
import lines.LayoutLine
import lines.PlainLine
import model.TextDesign
import text.design.TextLayout
import words.Geometry
import java.util.Locale

/**
 * Capitals drawn as outlines, all in one font per layout.
 */
open class OutlineTextDesign : TextLayout {
    /**
     * Font of the latest layout run; before any run it is the system font.
     */
    private var font: BundledFont = BundledFont.SYSTEM_FONT

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        setLineSpacing(0.03f)
        padding.set(0.02f, 0.02f, 0.02f, 0.02f)
    }

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    override fun getFontForLine(index: Int, words: Geometry): BundledFont = font

    override fun layout(text: String, width: Float): TextDesign {
        // Picked before super.layout, so every line of this run sees the new font.
        font = fontProvider.next()
        return super.layout(text, width)
    }

    override fun createLayoutLine(words: Geometry, index: Int, width: Float, attributes: Alignment): LayoutLine {
        return OutlineLine(words, width, attributes)
    }

    private class OutlineLine(words: Geometry, width: Float, attributes: Alignment) :
        PlainLine(words, width, attributes) {
        override fun onDraw(canvas: Canvas) {
            textPaint.style = Paint.Style.STROKE
            // The outline width follows the text size; for example a control value of 100 gives a
            // stroke width of 3.
            textPaint.strokeWidth = getControlValue() * STROKE
            super.onDraw(canvas)
        }
    }

    companion object {
        /**
         * The outline's width, relative to the text size.
         */
        private const val STROKE = 0.03f

        @JvmField
        val CREATOR: Parcelable.Creator<OutlineTextDesign> = object : Parcelable.Creator<OutlineTextDesign> {
            override fun createFromParcel(source: Parcel) = OutlineTextDesign(source)

            override fun newArray(size: Int) = arrayOfNulls<OutlineTextDesign>(size)
        }

        const val DEFAULT_IDENTIFIER = "imgly_text_design_outline"
        private val DEFAULT_FONTS = listOf("imgly_font_gagalin_regular", "imgly_font_krona_one", "imgly_font_carter_one")
    }
}
