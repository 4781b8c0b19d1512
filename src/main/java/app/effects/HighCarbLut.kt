/*
 * Defines a LUT preset whose default constructor passes LutAsset its id, its drawable and the
 * values 8, 8 and 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class HighCarbLut : LutAsset {
  constructor() : super("imgly_lut_high_carb", R.drawable.imgly_lut_high_carb, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<HighCarbLut> = object : Parcelable.Creator<HighCarbLut> {
      override fun createFromParcel(source: Parcel) = HighCarbLut(source)

      // Returns an all-null array of the requested size, which the framework then fills with
      // unparcelled instances.
      override fun newArray(size: Int) = arrayOfNulls<HighCarbLut>(size)
    }
  }
}
