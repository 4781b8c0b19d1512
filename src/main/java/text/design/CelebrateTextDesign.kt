/*
 * Base celebrate design: zero padding, fonts rotating by line number, and script-friendly word
 * geometry for two particular fonts. layout resets the wrap flag and line spacing before
 * delegating, so every layout starts from the same state. countWords and estimateLineCount shrink
 * the superclass estimates, and subclasses reuse defaultBanderoles through the protected accessor.
 */
package text.design

import android.os.Parcel
import android.os.Parcelable
import model.DesignBlock
import model.TextDesign
import attributes.Alignment
import lines.LayoutLine
import lines.PlainLine
import words.Geometry
import app.fonts.BundledFont

open class CelebrateTextDesign : DesignBlockLayout {

  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS, defaultBanderoles)

  constructor(parcel: Parcel) : super(parcel) {
    padding.set(0f, 0f, 0f, 0f)
  }

  constructor(identifier: String, fonts: List<String>, banderoles: List<DesignBlock>) : super(identifier, fonts, banderoles) {
    padding.set(0f, 0f, 0f, 0f)
  }

  /**
   * Only handycheera and amberlight get the forScriptFont geometry; every other font uses the
   * words unchanged.
   */
  private fun createFontAwareLine(words: Geometry, posY: Float, attributes: Alignment): LayoutLine {
    val postScriptName = attributes.font.postScriptName
    val difficultFont = postScriptName == "imgly_font_handycheera_regular" || postScriptName == "imgly_font_amberlight"
    val line = if (difficultFont) words.forScriptFont() else words
    return PlainLine(line, posY, attributes)
  }

  override fun countWords(words: Geometry): Int {
    // One word per five characters, at least one: 12 chars gives 2, 3 chars gives 0 and is raised
    // to 1.
    return (words.charCount() / 5).coerceAtLeast(1)
  }

  override fun estimateLineCount(words: Geometry): Int {
    // Scales the superclass estimate to 70% and truncates, minimum one: 5 becomes 3, 1 becomes 0
    // and is raised to 1.
    return super.estimateLineCount(words).times(0.7f).toInt().coerceAtLeast(1)
  }

  override fun createLayoutLine(words: Geometry, index: Int, posY: Float, attributes: Alignment): LayoutLine {
    return createFontAwareLine(words, posY, attributes)
  }

  override fun getFontForLine(lineNumber: Int, words: Geometry): BundledFont {
    return fonts[lineNumber % fonts.size]
  }

  override fun layout(text: String, availableWidth: Float): TextDesign {
    // Reset on every layout so a wrap recorded for earlier text cannot affect this one; subclasses
    // set it while building lines.
    lineWrapped = false
    setLineSpacing(0.033333335f)
    return super.layout(text, availableWidth)
  }

  var lineWrapped = false

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CelebrateTextDesign?> = object : Parcelable.Creator<CelebrateTextDesign?> {
      override fun createFromParcel(source: Parcel): CelebrateTextDesign {
        return CelebrateTextDesign(source)
      }

      override fun newArray(size: Int): Array<CelebrateTextDesign?> {
        return arrayOfNulls<CelebrateTextDesign>(size)
      }
    }

    const val DEFAULT_IDENTIFIER = "imgly_text_design_celebrate"
    private val DEFAULT_FONTS = listOf<String>("imgly_font_handycheera_regular", "imgly_font_rasa_regular")
    private val DEFAULT_BANDEROLES = listOf<DesignBlock>(DesignBlock.CELEBRATE_PRIMARY, DesignBlock.CELEBRATE_SECONDARY)

    @JvmStatic
    protected val defaultBanderoles: List<DesignBlock>
      get() = DEFAULT_BANDEROLES
  }
}
