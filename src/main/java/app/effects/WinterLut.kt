/*
 * Defines a LUT preset whose default constructor passes LutAsset its id, its drawable and the
 * values 8, 8 and 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class WinterLut : LutAsset {
  constructor() : super("imgly_lut_winter", R.drawable.imgly_lut_winter, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    // @JvmField makes CREATOR a static field, which Android looks up when unparcelling.
    @JvmField
    val CREATOR: Parcelable.Creator<WinterLut> = object : Parcelable.Creator<WinterLut> {
      override fun createFromParcel(source: Parcel) = WinterLut(source)

      override fun newArray(size: Int) = arrayOfNulls<WinterLut>(size)
    }
  }
}
