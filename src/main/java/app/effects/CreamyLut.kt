/*
 * A LutAsset whose no-argument constructor passes the string "imgly_lut_creamy" and its drawable
 * up. CREATOR rebuilds it from a Parcel via the parcel constructor.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class CreamyLut : LutAsset {
  constructor() : super("imgly_lut_creamy", R.drawable.imgly_lut_creamy, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CreamyLut> = object : Parcelable.Creator<CreamyLut> {
      override fun createFromParcel(source: Parcel) = CreamyLut(source)

      override fun newArray(size: Int) = arrayOfNulls<CreamyLut>(size)
    }
  }
}
