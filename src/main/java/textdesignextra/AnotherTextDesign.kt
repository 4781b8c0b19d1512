/*
 * Configures the base block layout with its own identifier, two fonts and a banderole list that
 * holds only DesignBlock.SECONDARY. No layout method is overridden, so all layout behaviour comes
 * from DesignBlockLayout. Unlike the other designs, this one has no constructor that takes other
 * identifiers or fonts.
 */
package textdesignextra

import android.os.Parcel
import android.os.Parcelable
import model.DesignBlock
import text.design.DesignBlockLayout

/**
 * The block design in other fonts; its masked line always gets the ribbon banderole.
 */
open class AnotherTextDesign : DesignBlockLayout {

    constructor() : super(DEFAULT_IDENTIFIER, DEFAULT_FONTS, DEFAULT_BANDEROLES)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AnotherTextDesign> = object : Parcelable.Creator<AnotherTextDesign> {
            override fun createFromParcel(source: Parcel) = AnotherTextDesign(source)

            override fun newArray(size: Int) = arrayOfNulls<AnotherTextDesign>(size)
        }

        const val DEFAULT_IDENTIFIER = "imgly_text_design_another"
        private val DEFAULT_FONTS = listOf("imgly_font_panton_black_caps", "imgly_font_panton_light_caps")
        private val DEFAULT_BANDEROLES = listOf(DesignBlock.SECONDARY)
    }
}
