/*
 * Lays out text like the design-block layout, but with one font for every line on the page and no
 * banderole masks. layout draws that font from fontProvider before delegating, and getFontForLine
 * returns the stored font for each line, so the draw must come first. createLine always returns a
 * PlainLine, so short lines stay plain and longer lines become left-aligned, right-aligned or
 * plain.
 */
package text.design

import android.os.Parcel
import android.os.Parcelable
import app.fonts.BundledFont
import attributes.Alignment
import lines.LayoutLine
import lines.PlainLine
import model.TextDesign
import words.Geometry

/**
 * Normal text design, but the font is everywhere the same
 * on one page
 */
open class CondensedDesignLayout : DesignBlockLayout {
    /**
     * Holds the font drawn by the latest layout call; it is not written to the parcel, so a
     * restored instance keeps SYSTEM_FONT until layout runs again.
     */
    private var font: BundledFont = BundledFont.SYSTEM_FONT

    constructor() : this(IDENTIFIER2, CONDENSED_FONTS)
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    override fun getFontForLine(index: Int, words: Geometry): BundledFont {
        return font
    }

    override fun layout(text: String, width: Float): TextDesign {
        font = fontProvider.next()
        return super.layout(text, width)
    }

    override fun createLine(
        words: Geometry,
        type: MaskType,
        width: Float,
        attributes: Alignment
    ): LayoutLine {
        return PlainLine(words, width, attributes)
    }

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        const val IDENTIFIER2 = "imgly_text_design_blocks_condensed"
        private val CONDENSED_FONTS = listOf(
            "imgly_font_ostrich_sans_heavy",
            "imgly_font_ostrich_sans_bold",
            "imgly_font_ostrich_sans_black",
        )

        @JvmField
        val CREATOR: Parcelable.Creator<CondensedDesignLayout> = object :
            Parcelable.Creator<CondensedDesignLayout> {
            override fun createFromParcel(parcel: Parcel) = CondensedDesignLayout(parcel)

            override fun newArray(size: Int) = arrayOfNulls<CondensedDesignLayout>(size)
        }
    }
}
