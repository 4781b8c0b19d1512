/*
 * Passes the string "imgly_lut_colorful" and its drawable, with the shared fixed numbers, to
 * LutAsset. CREATOR rebuilds parcelled instances by calling the constructor that reads a Parcel.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class ColorfulLut : LutAsset {
  constructor() : super("imgly_lut_colorful", R.drawable.imgly_lut_colorful, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ColorfulLut> = object : Parcelable.Creator<ColorfulLut> {
      override fun createFromParcel(source: Parcel) = ColorfulLut(source)

      override fun newArray(size: Int) = arrayOfNulls<ColorfulLut>(size)
    }
  }
}
