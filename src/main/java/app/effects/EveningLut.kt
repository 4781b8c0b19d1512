/*
 * Hands LutAsset the string "imgly_lut_evening", its drawable and fixed numbers. Parcelled copies
 * come back through CREATOR, which calls the constructor that reads a Parcel.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class EveningLut : LutAsset {
  constructor() : super("imgly_lut_evening", R.drawable.imgly_lut_evening, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<EveningLut> = object : Parcelable.Creator<EveningLut> {
      override fun createFromParcel(source: Parcel) = EveningLut(source)

      override fun newArray(size: Int) = arrayOfNulls<EveningLut>(size)
    }
  }
}
