/*
 * Passes the string "imgly_lut_chest", its drawable and the shared fixed numbers to LutAsset. The
 * Parcel constructor, reached through CREATOR, restores parcelled instances.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class ChestLut : LutAsset {
  constructor() : super("imgly_lut_chest", R.drawable.imgly_lut_chest, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ChestLut> = object : Parcelable.Creator<ChestLut> {
      override fun createFromParcel(source: Parcel) = ChestLut(source)

      override fun newArray(size: Int) = arrayOfNulls<ChestLut>(size)
    }
  }
}
