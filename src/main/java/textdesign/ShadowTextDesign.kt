package textdesign

import android.graphics.Canvas
import android.os.Parcel
import android.os.Parcelable
import app.controls.ControlItem
import attributes.Alignment
import lines.LayoutLine
import lines.PlainLine
import text.design.TextLayout
import words.Geometry
import java.util.Locale

/**
 * Each line casts a shadow to the lower right, in the colour that reads on the text's.
 */
open class ShadowTextDesign : TextLayout {

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        setLineSpacing(0.03f)
        // Room for the shadow of the last line and of the right edge.
        padding.set(0f, 0f, SHADOW, SHADOW)
    }

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    override fun createLayoutLine(words: Geometry, index: Int, width: Float, attributes: Alignment): LayoutLine {
        return ShadowLine(words, width, attributes)
    }

    private class ShadowLine(words: Geometry, width: Float, attributes: Alignment) :
        PlainLine(words, width, attributes) {
        private var shadow = false

        override fun createItems(): List<ControlItem> = super.createItems().map {
            if (shadow) ControlItem(it.text, it.value, getColorSet().getSecondaryColor()) else it
        }

        override fun onDraw(canvas: Canvas) {
            // The shift is a fraction of the page, which is as wide as the line and its padding.
            val shift = width / (1 - SHADOW) * SHADOW
            shadow = true
            canvas.save()
            canvas.translate(shift, shift)
            super.onDraw(canvas)
            canvas.restore()
            shadow = false
            super.onDraw(canvas)
        }
    }

    companion object {
        /**
         * The shadow's shift, relative to the page width.
         */
        private const val SHADOW = 0.015f

        @JvmField
        val CREATOR: Parcelable.Creator<ShadowTextDesign> = object : Parcelable.Creator<ShadowTextDesign> {
            override fun createFromParcel(source: Parcel) = ShadowTextDesign(source)

            override fun newArray(size: Int) = arrayOfNulls<ShadowTextDesign>(size)
        }

        const val DEFAULT_IDENTIFIER = "imgly_text_design_shadow"
        private val DEFAULT_FONTS = listOf("imgly_font_abril_fatface_regular", "imgly_font_yeseva_one")
    }
}
