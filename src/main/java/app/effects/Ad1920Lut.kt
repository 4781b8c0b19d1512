/*
 * A LutAsset whose no-argument constructor passes the string "imgly_lut_ad1920", its drawable and
 * fixed numbers up. CREATOR lets Android rebuild it from a Parcel through the parcel constructor.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class Ad1920Lut : LutAsset {
  constructor() : super("imgly_lut_ad1920", R.drawable.imgly_lut_ad1920, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Ad1920Lut> = object : Parcelable.Creator<Ad1920Lut> {
      override fun createFromParcel(source: Parcel) = Ad1920Lut(source)

      override fun newArray(size: Int) = arrayOfNulls<Ad1920Lut>(size)
    }
  }
}
