/*
 * A text design that uppercases the text and picks each line's font by the line's index, cycling
 * through the font list. With the two default fonts, even lines use the heavy italic and odd lines
 * the light one. The CREATOR rebuilds the design from a parcel.
 */
package textdesign

import android.os.Parcel
import android.os.Parcelable
import app.fonts.BundledFont
import text.design.TextLayout
import words.Geometry
import java.util.Locale

/**
 * Italic capitals, heavy and light line by line.
 */
open class ItalicTextDesign : TextLayout {

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        setLineSpacing(0.02f)
    }

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    override fun getFontForLine(index: Int, words: Geometry): BundledFont {
        return fonts[index % fonts.size]
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItalicTextDesign> = object : Parcelable.Creator<ItalicTextDesign> {
            override fun createFromParcel(source: Parcel) = ItalicTextDesign(source)

            override fun newArray(size: Int) = arrayOfNulls<ItalicTextDesign>(size)
        }

        const val DEFAULT_IDENTIFIER = "imgly_text_design_italic"
        private val DEFAULT_FONTS = listOf("imgly_font_roboto_black_italic", "imgly_font_roboto_light_italic")
    }
}
