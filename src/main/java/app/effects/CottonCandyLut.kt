/*
 * Hands LutAsset the string "imgly_lut_cotton_candy", its drawable and fixed numbers. CREATOR,
 * together with the Parcel constructor, restores the asset after it was written to a Parcel.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class CottonCandyLut : LutAsset {
  constructor() : super("imgly_lut_cotton_candy", R.drawable.imgly_lut_cotton_candy, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CottonCandyLut> = object : Parcelable.Creator<CottonCandyLut> {
      override fun createFromParcel(source: Parcel) = CottonCandyLut(source)

      override fun newArray(size: Int) = arrayOfNulls<CottonCandyLut>(size)
    }
  }
}
