package textdesign

import android.os.Parcel
import android.os.Parcelable
import app.fonts.BundledFont
import model.TextDesign
import styles.TextStyle
import styles.TextStyleKind
import text.design.TextLayout
import words.Geometry
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Capitals in one font, broken into as many lines as make the text about as high as wide, with
 * the corners of a square around them.
 */
open class SquareTextDesign : TextLayout {
    private var font: BundledFont = BundledFont.SYSTEM_FONT

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        setLineSpacing(0.02f)
        padding.set(0.08f, 0.08f, 0.08f, 0.08f)
    }

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    override fun getFontForLine(index: Int, words: Geometry): BundledFont = font

    override fun layout(text: String, width: Float): TextDesign {
        font = fontProvider.next()
        return super.layout(text, width)
    }

    /**
     * A line of n capitals that fills the width is about 1.4 / n widths high, so k lines of
     * the c letters are square when c = 1.4 k². The words are then cut into k lines of about
     * c / k letters each.
     */
    override fun adjustLines(inputLines: ArrayList<Geometry>): ArrayList<Geometry> {
        val words = Geometry(inputLines.flatten())
        val lineCount = sqrt(words.charCount() / CAPITAL_HEIGHT).roundToInt().coerceIn(1, maxOf(words.size, 1))
        val lines = ArrayList<Geometry>()
        var letters = 0
        var line = Geometry()
        for ((index, word) in words.withIndex()) {
            val linesLeft = lineCount - lines.size - 1
            // A new line starts once the letters so far and half of this word pass the line's
            // share, keeping a word for every line still to come.
            if (line.isNotEmpty() && linesLeft > 0 && words.size - index >= linesLeft &&
                (letters + word.length / 2f) * lineCount > words.charCount() * (lines.size + 1)
            ) {
                lines.add(line)
                line = Geometry()
            }
            line.add(word)
            letters += word.length
        }
        lines.add(line)
        return lines
    }

    override val textStyle: TextStyle?
        get() = TextStyleKind.CORNERS

    companion object {
        /**
         * Height by width of a capital.
         */
        private const val CAPITAL_HEIGHT = 1.4f

        @JvmField
        val CREATOR: Parcelable.Creator<SquareTextDesign> = object : Parcelable.Creator<SquareTextDesign> {
            override fun createFromParcel(source: Parcel) = SquareTextDesign(source)

            override fun newArray(size: Int) = arrayOfNulls<SquareTextDesign>(size)
        }

        const val DEFAULT_IDENTIFIER = "imgly_text_design_square"
        private val DEFAULT_FONTS = listOf("imgly_font_notable", "imgly_font_static_bold")
    }
}
