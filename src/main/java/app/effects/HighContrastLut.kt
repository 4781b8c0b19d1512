/*
 * Defines a LUT preset whose default constructor passes LutAsset its id, its drawable and the
 * values 8, 8 and 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class HighContrastLut : LutAsset {
  constructor() : super("imgly_lut_high_contrast", R.drawable.imgly_lut_high_contrast, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    // @JvmField makes CREATOR a static field, which Android looks up by name when it unparcels
    // this class.
    @JvmField
    val CREATOR: Parcelable.Creator<HighContrastLut> = object : Parcelable.Creator<HighContrastLut> {
      override fun createFromParcel(source: Parcel) = HighContrastLut(source)

      override fun newArray(size: Int) = arrayOfNulls<HighContrastLut>(size)
    }
  }
}
