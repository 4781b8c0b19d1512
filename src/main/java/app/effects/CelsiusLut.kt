/*
 * A LutAsset whose no-argument constructor passes the string "imgly_lut_celsius" and its drawable
 * up. CREATOR recreates it from a Parcel via the parcel constructor.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class CelsiusLut : LutAsset {
  constructor() : super("imgly_lut_celsius", R.drawable.imgly_lut_celsius, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CelsiusLut> = object : Parcelable.Creator<CelsiusLut> {
      override fun createFromParcel(source: Parcel) = CelsiusLut(source)

      override fun newArray(size: Int) = arrayOfNulls<CelsiusLut>(size)
    }
  }
}
