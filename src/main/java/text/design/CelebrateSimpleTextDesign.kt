/*
 * Extends the celebrate design by putting a gridded picture line above the text lines and, for
 * short text that fits on one line, sometimes building a masked line instead of the usual one.
 * createLayoutLines records whether the text wrapped before it asks the superclass for the text
 * lines, because createLayoutLine reads that flag for each line. The image source and the mask
 * decision come from two random sources registered on the shared listeners.
 */
package text.design

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import attributes.Alignment
import lines.LayoutLine
import image.ImageLine
import app.fonts.BundledFont
import words.Geometry
import random.ListPicker
import random.RandomChance
import random.register

open class CelebrateSimpleTextDesign : CelebrateTextDesign {

  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

  constructor(parcel: Parcel) : super(parcel) {
    padding.set(0f, 0f, 0f, 0f)
  }

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts, defaultBanderoles) {
    padding.set(0f, 0f, 0f, 0f)
  }

  override fun createLayoutLines(lines: java.util.ArrayList<Geometry>, textWidth: Float): MutableList<LayoutLine> {
    // Must be set before super.createLayoutLines runs, since each createLayoutLine call checks it
    // to decide whether masking is allowed.
    lineWrapped = lines.size > 1

    // image line placed above the text lines
    val imageLine = ImageLine(
        imageWidth = textWidth,
        imageHeight = textWidth / 2f,
        imageSource = imageSourcesProvider.next(),
        gridded = true
    )

    imageLine.prepare()

    // The image line is inserted at index 0 after the text lines are built, so it sits above them;
    // it spans textWidth and is half as tall, e.g. 400 wide gives 200 high.
    val layoutLines = super.createLayoutLines(lines, textWidth)
    layoutLines.add(0, imageLine)
    return layoutLines
  }

  override fun createLayoutLine(words: Geometry, index: Int, posY: Float, attributes: Alignment): LayoutLine {
    val textLength = words.charCount()

    // Lines under 4 characters switch to the rasa font, and this change also applies when the call
    // falls through to the superclass.
    if (textLength < 4) {
      attributes.setFont(assetConfig.getAsset(BundledFont::class.java, "imgly_font_rasa_regular"))
    }
    // Drawn before the condition, so every line consumes one random value whatever its length.
    val maskImage = maskChance.next()
    // Masking needs all three conditions: "PARTY" (5 chars) on unwrapped text is masked only when
    // the chance hits, while a 13-character line or any wrapped text goes to the superclass.
    if (textLength < 13 && !lineWrapped && maskImage) {
      return createLine(words, DesignBlockLayout.MaskType.masked, posY, attributes)
    }
    return super.createLayoutLine(words, index, posY, attributes)
  }

  /**
   * Returns the current imageSources list each time it is invoked, rather than a list captured
   * when the picker was built.
   */
  private inner class ImageSourcesProvider : () -> List<ImageSource> {
    override fun invoke(): List<ImageSource> {
      return imageSources
    }
  }

  var imageSources: List<ImageSource> = listOf(
      ImageLine.SOURCE_1,
      ImageLine.SOURCE_2,
      ImageLine.SOURCE_3
  )
    private set

  private val imageSourcesProvider: ListPicker<ImageSource> = ListPicker(ImageSourcesProvider()).register(listeners)
  /**
   * Drawn once per createLayoutLine call to decide masking.
   */
  private val maskChance: RandomChance = RandomChance(2, 1).register(listeners)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CelebrateSimpleTextDesign?> = object : Parcelable.Creator<CelebrateSimpleTextDesign?> {
      override fun createFromParcel(source: Parcel): CelebrateSimpleTextDesign {
        return CelebrateSimpleTextDesign(source)
      }

      override fun newArray(size: Int): Array<CelebrateSimpleTextDesign?> {
        return arrayOfNulls<CelebrateSimpleTextDesign>(size)
      }
    }

    const val DEFAULT_IDENTIFIER = "imgly_text_design_celebrate_simple"
    private val DEFAULT_FONTS = listOf<String>("imgly_font_amberlight", "imgly_font_rasa_regular")
  }
}
