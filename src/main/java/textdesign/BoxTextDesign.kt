/*
 * A text design that uppercases the text and draws it inside the rectangle of TextStyleKind.FRAME.
 * Lines are spaced 0.03 apart. The no-argument constructor uses the default identifier and two
 * fonts, and the CREATOR rebuilds the design from a parcel.
 */
package textdesign

import android.os.Parcel
import android.os.Parcelable
import styles.TextStyle
import styles.TextStyleKind
import text.design.TextLayout
import java.util.Locale

/**
 * Heavy capitals in a rectangular frame.
 */
open class BoxTextDesign : TextLayout {

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        setLineSpacing(0.03f)
        // TextStyle draws the frame halfway between the text and the page edge, so this padding of
        // 0.1 on every side sets how far the frame sits from the text.
        padding.set(0.1f, 0.1f, 0.1f, 0.1f)
    }

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    /**
     * Every read returns the same shared enum constant.
     */
    override val textStyle: TextStyle?
        get() = TextStyleKind.FRAME

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BoxTextDesign> = object : Parcelable.Creator<BoxTextDesign> {
            override fun createFromParcel(source: Parcel) = BoxTextDesign(source)

            override fun newArray(size: Int) = arrayOfNulls<BoxTextDesign>(size)
        }

        const val DEFAULT_IDENTIFIER = "imgly_text_design_box"
        private val DEFAULT_FONTS = listOf("imgly_font_roboto_black", "imgly_font_oswald_semi_bold")
    }
}
