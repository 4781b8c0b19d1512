/*
 * Defines a LUT preset whose default constructor passes LutAsset its id, its drawable and the
 * values 8, 8 and 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class TwilightLut : LutAsset {
  constructor() : super("imgly_lut_twilight", R.drawable.imgly_lut_twilight, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TwilightLut> = object : Parcelable.Creator<TwilightLut> {
      override fun createFromParcel(source: Parcel) = TwilightLut(source)

      // Returns an all-null array of the requested size, which the framework then fills.
      override fun newArray(size: Int) = arrayOfNulls<TwilightLut>(size)
    }
  }
}
