/*
 * Defines a LUT preset whose default constructor gives LutAsset its id, drawable and the values 8,
 * 8, 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class K2Lut : LutAsset {
  constructor() : super("imgly_lut_k2", R.drawable.imgly_lut_k2, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<K2Lut> = object : Parcelable.Creator<K2Lut> {
      override fun createFromParcel(source: Parcel) = K2Lut(source)

      // Returns an all-null array of the requested size for the framework to fill.
      override fun newArray(size: Int) = arrayOfNulls<K2Lut>(size)
    }
  }
}
