package effectmodel

import android.os.Parcel
import android.os.Parcelable
import app.fonts.Asset

/**
 * Base of every filter effect (the LUT and duotone effects). All effects share one asset map in
 * AssetConfig, so an effect is found by its id whatever its kind.
 */
open class AbsEffect : Asset {

  constructor(id: String) : super(id)

  protected constructor(parcel: Parcel) : super(parcel)

  override val assetClass: Class<out Asset>
    get() = AbsEffect::class.java

  /**
   * An effect whose strength follows the filter intensity; the default effect has none.
   */
  interface IntensityEntry

  companion object {
    /**
     * No filter: the image passes through unchanged.
     */
    @JvmField
    val DEFAULT = AbsEffect("imgly_filter_none")

    @JvmField
    val CREATOR: Parcelable.Creator<AbsEffect> = object : Parcelable.Creator<AbsEffect> {
      override fun createFromParcel(source: Parcel) = AbsEffect(source)

      override fun newArray(size: Int) = arrayOfNulls<AbsEffect>(size)
    }
  }
}
