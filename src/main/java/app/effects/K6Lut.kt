/*
 * Defines a LUT preset whose default constructor gives LutAsset its id, drawable and the values 8,
 * 8, 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class K6Lut : LutAsset {
  constructor() : super("imgly_lut_k6", R.drawable.imgly_lut_k6, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    // @JvmField makes CREATOR a static field, which Android looks up when unparcelling.
    @JvmField
    val CREATOR: Parcelable.Creator<K6Lut> = object : Parcelable.Creator<K6Lut> {
      override fun createFromParcel(source: Parcel) = K6Lut(source)

      override fun newArray(size: Int) = arrayOfNulls<K6Lut>(size)
    }
  }
}
