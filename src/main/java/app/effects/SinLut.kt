/*
 * Defines a LUT preset whose default constructor gives LutAsset its id, drawable and the values 8,
 * 8, 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class SinLut : LutAsset {
  constructor() : super("imgly_lut_sin", R.drawable.imgly_lut_sin, 8, 8, 512)

  /**
   * Reads nothing itself, because this class adds no fields and LutAsset restores the rest.
   */
  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SinLut> = object : Parcelable.Creator<SinLut> {
      override fun createFromParcel(source: Parcel) = SinLut(source)

      override fun newArray(size: Int) = arrayOfNulls<SinLut>(size)
    }
  }
}
