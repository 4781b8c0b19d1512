/*
 * Defines a LUT preset whose default constructor passes LutAsset its id, its drawable and the
 * values 8, 8 and 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class LeninLut : LutAsset {
  constructor() : super("imgly_lut_lenin", R.drawable.imgly_lut_lenin, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    // @JvmField makes CREATOR a static field, which Android looks up when unparcelling.
    @JvmField
    val CREATOR: Parcelable.Creator<LeninLut> = object : Parcelable.Creator<LeninLut> {
      override fun createFromParcel(source: Parcel) = LeninLut(source)

      override fun newArray(size: Int) = arrayOfNulls<LeninLut>(size)
    }
  }
}
