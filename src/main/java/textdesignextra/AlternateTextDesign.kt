/*
 * Sets a design whose lines switch fonts by their index and re-case the words of script-font
 * lines. getFontForLine hands the font to each line first. createLayoutLine then reads that font
 * back from the attributes to decide whether the upper-cased words from normalizeText keep their
 * capitals.
 */
package textdesignextra

import android.os.Parcel
import android.os.Parcelable
import app.fonts.BundledFont
import attributes.Alignment
import lines.LayoutLine
import lines.PlainLine
import text.design.TextLayout
import words.Geometry
import java.util.Locale

/**
 * Lines alternate between a bold font and a script font; script lines are not in capitals.
 */
open class AlternateTextDesign : TextLayout {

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

    override fun createLayoutLine(words: Geometry, index: Int, width: Float, attributes: Alignment): LayoutLine {
        // A line counts as script only when its font's PostScript name matches SCRIPT_FONT, so a
        // font list without that name keeps every line in capitals.
        val script = attributes.font.postScriptName == SCRIPT_FONT
        // The text is already in capitals at this point, so a script line HELLO WORLD is shown as
        // Hello World.
        return PlainLine(if (script) words.forScriptFont() else words, width, attributes)
    }

    companion object {
        private const val SCRIPT_FONT = "imgly_font_nexa_script"

        @JvmField
        val CREATOR: Parcelable.Creator<AlternateTextDesign> = object : Parcelable.Creator<AlternateTextDesign> {
            override fun createFromParcel(source: Parcel) = AlternateTextDesign(source)

            override fun newArray(size: Int) = arrayOfNulls<AlternateTextDesign>(size)
        }

        const val DEFAULT_IDENTIFIER = "imgly_text_design_alternate"
        private val DEFAULT_FONTS = listOf("imgly_font_galano_grotesque_bold", SCRIPT_FONT)
    }
}
