/*
 * Hands LutAsset the string "imgly_lut_bleached", its drawable and fixed numbers. Parcelled copies
 * are rebuilt by CREATOR, which delegates to the constructor that reads a Parcel.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class BleachedLut : LutAsset {
  constructor() : super("imgly_lut_bleached", R.drawable.imgly_lut_bleached, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BleachedLut> = object : Parcelable.Creator<BleachedLut> {
      override fun createFromParcel(source: Parcel) = BleachedLut(source)

      override fun newArray(size: Int) = arrayOfNulls<BleachedLut>(size)
    }
  }
}
