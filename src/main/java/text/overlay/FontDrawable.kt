/*
 * Supplies text drawables with a bundled font. Each FontName holds the asset id of its font, and
 * getDrawableFont looks that asset up and wraps its typeface in a DrawableFont.
 */
package text.overlay

import android.content.Context
import app.fonts.BundledFont
import font.DrawableFont
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable

abstract class FontDrawable(context: Context) : CanvasDecoderDrawable(context) {

    enum class FontName(private val fontId: String) {
        OpenSans("imgly_font_open_sans_bold"), NunitoBold("imgly_font_nunito_bold");

        fun getFontId() = fontId
    }

    fun getDrawableFont(font: FontName): DrawableFont {
        val bundledFont = this.assets.getAsset(BundledFont::class.java, font.getFontId())
        val typeface = bundledFont.typeface
        return DrawableFont(typeface)
    }
}
