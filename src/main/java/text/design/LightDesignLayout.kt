/*
 * Lays out text with plain lines only and frames it with two drawn pattern shapes, one before the
 * first text line and one after the last. Because createLine always returns a PlainLine, no
 * banderole is ever used, but the base class can still align lines of three or more words.
 */
package text.design

import android.os.Parcel
import android.os.Parcelable
import attributes.Alignment
import lines.LayoutLine
import lines.PlainLine
import app.shapes.PatternShape
import words.Geometry

/**
 * Creates a text design with a drawn pattern on top and bottom,
 * additional to the text.
 */
open class LightDesignLayout : DesignBlockLayout {
    constructor() : this(IDENTIFIER3, DEFAULT_FONTS2)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * The pattern shapes are added after the base class has prepared its lines, so each shape is
     * prepared here. For width 1000 the second arguments are 32 and 80. The returned list has two
     * more entries than the design's line buffer.
     */
    override fun createLayoutLines(lines: ArrayList<Geometry>, width: Float):
        MutableList<LayoutLine> =
        super.createLayoutLines(lines, width).apply {
            add(0, PatternShape(width, width * 0.032f, type = PatternShape.PatternType.longLine).apply {
                prepare()
            })
            add(PatternShape(width, width * 0.08f, type = PatternShape.PatternType.longAndShortLine).apply {
                prepare()
            })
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
        const val IDENTIFIER3 = "imgly_text_design_blocks_light"
        private val DEFAULT_FONTS2 = listOf("imgly_font_sue_ellen_francisco")
        @JvmField
        val CREATOR: Parcelable.Creator<LightDesignLayout> = object :
            Parcelable.Creator<LightDesignLayout> {
            override fun createFromParcel(parcel: Parcel) = LightDesignLayout(parcel)

            override fun newArray(size: Int) = arrayOfNulls<LightDesignLayout>(size)
        }
    }
}
