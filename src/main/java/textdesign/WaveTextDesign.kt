/*
 * Sets a design that lays the text out in capitals and builds each line as an AlignedLine whose
 * side follows the line's index, so that neighbouring lines keep to opposite sides. The line
 * breaks come from the base layout; only the choice of side, the casing and the line spacing are
 * set here.
 */
package textdesign

import aligned.AlignedLine
import android.os.Parcel
import android.os.Parcelable
import attributes.Alignment
import lines.LayoutLine
import text.design.TextLayout
import words.Geometry
import java.util.Locale

/**
 * Lines of two rows whose short rows keep to the left and the right in turn, so the text's
 * edge swings from side to side.
 */
open class WaveTextDesign : TextLayout {

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        // This is a little wider than the 0.02 the stacked and alternate designs use.
        setLineSpacing(0.03f)
    }

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    override fun createLayoutLine(words: Geometry, index: Int, width: Float, attributes: Alignment): LayoutLine {
        val side = if (index % 2 == 0) AlignedLine.Side.left else AlignedLine.Side.right
        return AlignedLine(words, width, attributes, side)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WaveTextDesign> = object : Parcelable.Creator<WaveTextDesign> {
            override fun createFromParcel(source: Parcel) = WaveTextDesign(source)

            override fun newArray(size: Int) = arrayOfNulls<WaveTextDesign>(size)
        }

        const val DEFAULT_IDENTIFIER = "imgly_text_design_wave"
        private val DEFAULT_FONTS = listOf("imgly_font_bernier_regular", "imgly_font_gagalin_regular")
    }
}
