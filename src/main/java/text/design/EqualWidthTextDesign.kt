/*
 * Uppercases the input, builds one PlainLine per line, and uses the petit formal script font at
 * most once per layout, replacing later uses with bungee inline. layout clears that one-use flag
 * before delegating, since getFontForLine reads and sets it while lines are built. textStyle draws
 * a new random style from all style kinds on each read.
 */
package text.design

import android.os.Parcel
import android.os.Parcelable
import random.RandomPicker
import random.register
import model.TextDesign
import styles.TextStyle
import styles.TextStyleKind
import attributes.Alignment
import lines.LayoutLine
import lines.PlainLine
import words.Geometry
import app.fonts.BundledFont
import java.util.Locale

open class EqualWidthTextDesign : TextLayout {

  /**
   * Supplies every TextStyleKind to fontsProvider as the set it picks from.
   */
  private object FontsProvider : () -> Array<TextStyleKind> {
    override fun invoke(): Array<TextStyleKind> {
      return TextStyleKind.allStyles()
    }
  }

  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

  constructor(parcel: Parcel) : super(parcel) {
    // Both constructors apply the same spacing and 10% padding on each side; the bottom goes
    // through setBottomLimited.
    setLineSpacing(0.025f)
    padding.apply {
      setTop(0.1f)
      setLeft(0.1f)
      setBottomLimited(0.1f)
      setRight(0.1f)
    }
  }

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    setLineSpacing(0.025f)
    padding.apply {
      setTop(0.1f)
      setLeft(0.1f)
      setBottomLimited(0.1f)
      setRight(0.1f)
    }
  }

  override fun normalizeText(inputText: String): String {
    // Uppercasing follows the device default locale, so the same text can give different letters
    // on different locales.
    return super.normalizeText(inputText).uppercase(Locale.getDefault())
  }

  override fun createLayoutLine(words: Geometry, index: Int, posY: Float, attributes: Alignment): LayoutLine {
    val postScriptName = attributes.font.postScriptName
    // Only the petit formal script font gets the forScriptFont geometry.
    val line = if (postScriptName == "imgly_font_petit_formal_script") words.forScriptFont() else words
    return PlainLine(line, posY, attributes)
  }

  /**
   * True once the script font has been handed out in the current layout.
   */
  private var petitScriptSeen = false

  override fun getFontForLine(lineNumber: Int, words: Geometry): BundledFont {
    val font = super.getFontForLine(lineNumber, words)
    // the script font is used only once per layout
    if (font.postScriptName == "imgly_font_petit_formal_script") {
      if (petitScriptSeen)
        return assetConfig.getAsset(BundledFont::class.java, "imgly_font_bungee_inline")
      petitScriptSeen = true
    }

    return font
  }

  override fun layout(text: String, availableWidth: Float): TextDesign {
    // Must come before super.layout, otherwise a script font used in the previous layout would
    // block it here.
    petitScriptSeen = false
    return super.layout(text, availableWidth)
  }

  override val textStyle: TextStyle?
    get() = fontsProvider.next()

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<EqualWidthTextDesign?> =
        object : Parcelable.Creator<EqualWidthTextDesign?> {
          override fun createFromParcel(source: Parcel): EqualWidthTextDesign {
            return EqualWidthTextDesign(source)
          }

          override fun newArray(size: Int): Array<EqualWidthTextDesign?> {
            return arrayOfNulls(size)
          }
        }

    const val DEFAULT_IDENTIFIER = "imgly_text_design_equal_width"
    private val DEFAULT_FONTS =
        listOf("imgly_font_ultra", "imgly_font_bungee_inline", "imgly_font_petit_formal_script")
  }

  /**
   * Picks one of TextStyleKind.allStyles(); reseeded with the other random sources.
   */
  private val fontsProvider: RandomPicker<TextStyleKind> = RandomPicker(FontsProvider).register(listeners)
}
