/*
 * Defines a LUT preset whose default constructor gives LutAsset its id, drawable and the values 8,
 * 8, 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class SoftLut : LutAsset {
  constructor() : super("imgly_lut_soft", R.drawable.imgly_lut_soft, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SoftLut> = object : Parcelable.Creator<SoftLut> {
      override fun createFromParcel(source: Parcel) = SoftLut(source)

      // Returns an all-null array of the requested size for the framework to fill.
      override fun newArray(size: Int) = arrayOfNulls<SoftLut>(size)
    }
  }
}
