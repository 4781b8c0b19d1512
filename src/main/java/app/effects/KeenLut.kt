/*
 * Defines a LUT preset whose default constructor gives LutAsset its id, drawable and the values 8,
 * 8, 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class KeenLut : LutAsset {
  constructor() : super("imgly_lut_keen", R.drawable.imgly_lut_keen, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<KeenLut> = object : Parcelable.Creator<KeenLut> {
      override fun createFromParcel(source: Parcel) = KeenLut(source)

      // Returns an all-null array of the requested size for the framework to fill.
      override fun newArray(size: Int) = arrayOfNulls<KeenLut>(size)
    }
  }
}
