/*
 * Variant of the equal-width design that starts with only the ultra font and zero padding. Its
 * textStyle returns the fontBank field instead of the parent's fresh random pick.
 */
package text.design

import android.os.Parcel
import android.os.Parcelable
import styles.TextStyle

open class EqualWidthFatTextDesign : EqualWidthTextDesign {

  private var fontBank: TextStyle? = null

  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

  /**
   * The parent constructor sets 10% padding; resetting it here afterwards leaves this design with
   * none.
   */
  constructor(parcel: Parcel) : super(parcel) {
    padding.set(0f, 0f, 0f, 0f)
  }

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    padding.set(0f, 0f, 0f, 0f)
  }

  override val textStyle: TextStyle?
    get() = fontBank

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<EqualWidthFatTextDesign?> =
        object : Parcelable.Creator<EqualWidthFatTextDesign?> {
          override fun createFromParcel(source: Parcel): EqualWidthFatTextDesign {
            return EqualWidthFatTextDesign(source)
          }

          override fun newArray(size: Int): Array<EqualWidthFatTextDesign?> {
            return arrayOfNulls(size)
          }
        }

    const val DEFAULT_IDENTIFIER = "imgly_text_design_equal_width_fat"
    private val DEFAULT_FONTS = listOf("imgly_font_ultra")
  }
}
