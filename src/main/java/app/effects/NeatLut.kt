/*
 * Defines a LUT preset whose default constructor gives LutAsset its id, drawable and the values 8,
 * 8, 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class NeatLut : LutAsset {
  constructor() : super("imgly_lut_neat", R.drawable.imgly_lut_neat, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    // @JvmField makes CREATOR a static field, which Android looks up when unparcelling.
    @JvmField
    val CREATOR: Parcelable.Creator<NeatLut> = object : Parcelable.Creator<NeatLut> {
      override fun createFromParcel(source: Parcel) = NeatLut(source)

      override fun newArray(size: Int) = arrayOfNulls<NeatLut>(size)
    }
  }
}
