/*
 * A LutAsset fixed to the string "imgly_lut_bleached_blue" and its drawable by the no-argument
 * constructor. CREATOR restores instances from a Parcel by calling the parcel constructor.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class BleachedBlueLut : LutAsset {
  constructor() : super("imgly_lut_bleached_blue", R.drawable.imgly_lut_bleached_blue, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BleachedBlueLut> = object : Parcelable.Creator<BleachedBlueLut> {
      override fun createFromParcel(source: Parcel) = BleachedBlueLut(source)

      override fun newArray(size: Int) = arrayOfNulls<BleachedBlueLut>(size)
    }
  }
}
