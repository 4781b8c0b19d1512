/*
 * Passes the string "imgly_lut_blues", its drawable and the shared fixed numbers to LutAsset.
 * CREATOR rebuilds parcelled instances through the Parcel constructor.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class BluesLut : LutAsset {
  constructor() : super("imgly_lut_blues", R.drawable.imgly_lut_blues, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BluesLut> = object : Parcelable.Creator<BluesLut> {
      override fun createFromParcel(source: Parcel) = BluesLut(source)

      override fun newArray(size: Int) = arrayOfNulls<BluesLut>(size)
    }
  }
}
