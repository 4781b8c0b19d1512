/*
 * Sets a design that puts each word of the text on a line of its own, in capitals. normalizeText
 * upper-cases the text, and adjustLines takes whatever lines the base layout broke the words into
 * and splits them into one-word lines, keeping the word order.
 */
package textdesign

import android.os.Parcel
import android.os.Parcelable
import text.design.TextLayout
import words.Geometry
import java.util.Locale

/**
 * Every word on a line of its own.
 */
open class StackedTextDesign : TextLayout {

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        setLineSpacing(0.02f)
    }

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    override fun adjustLines(inputLines: ArrayList<Geometry>): ArrayList<Geometry> {
        // The lines [HELLO WIDE] and [WORLD] become [HELLO], [WIDE] and [WORLD]; a line with no
        // words adds no line.
        return inputLines.flatMapTo(ArrayList()) { line -> line.map { Geometry(listOf(it)) } }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StackedTextDesign> = object : Parcelable.Creator<StackedTextDesign> {
            override fun createFromParcel(source: Parcel) = StackedTextDesign(source)

            override fun newArray(size: Int) = arrayOfNulls<StackedTextDesign>(size)
        }

        const val DEFAULT_IDENTIFIER = "imgly_text_design_stacked"
        private val DEFAULT_FONTS = listOf("imgly_font_oswald_semi_bold", "imgly_font_ostrich_sans_heavy", "imgly_font_notable")
    }
}
