/*
 * Defines a LUT preset whose default constructor gives LutAsset its id, drawable and the values 8,
 * 8, 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class LomoLut : LutAsset {
  constructor() : super("imgly_lut_lomo", R.drawable.imgly_lut_lomo, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    // @JvmField makes CREATOR a static field, which Android looks up when unparcelling.
    @JvmField
    val CREATOR: Parcelable.Creator<LomoLut> = object : Parcelable.Creator<LomoLut> {
      override fun createFromParcel(source: Parcel) = LomoLut(source)

      override fun newArray(size: Int) = arrayOfNulls<LomoLut>(size)
    }
  }
}
