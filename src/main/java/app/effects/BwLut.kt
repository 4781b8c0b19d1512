/*
 * Hands LutAsset the string "imgly_lut_bw", its drawable and fixed numbers. CREATOR rebuilds
 * parcelled copies by calling the constructor that reads a Parcel.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class BwLut : LutAsset {
  constructor() : super("imgly_lut_bw", R.drawable.imgly_lut_bw, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BwLut> = object : Parcelable.Creator<BwLut> {
      override fun createFromParcel(source: Parcel) = BwLut(source)

      override fun newArray(size: Int) = arrayOfNulls<BwLut>(size)
    }
  }
}
