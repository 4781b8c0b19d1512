package attributes

import android.graphics.Paint
import app.fonts.BundledFont

/**
 * How a line sets its words: the font, and where text that does not fill the line sits.
 */
class Alignment(
    font: BundledFont,
    val horizontalAlignment: Paint.Align = Paint.Align.CENTER
) {
    private var currentFont = font

    val font: BundledFont
        get() = currentFont

    fun setFont(font: BundledFont) {
        currentFont = font
    }

    companion object {
        /**
         * For lines that fill their width and set no text of their own.
         */
        @JvmField
        val FILL = Alignment(BundledFont.SYSTEM_FONT)
    }
}
