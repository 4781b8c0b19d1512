/*
 * Passes the string "imgly_lut_ancient" and its drawable, with the shared fixed numbers, to
 * LutAsset. The Parcel constructor and CREATOR restore the same asset after parcelling.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class AncientLut : LutAsset {
  constructor() : super("imgly_lut_ancient", R.drawable.imgly_lut_ancient, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AncientLut> = object : Parcelable.Creator<AncientLut> {
      override fun createFromParcel(source: Parcel) = AncientLut(source)

      override fun newArray(size: Int) = arrayOfNulls<AncientLut>(size)
    }
  }
}
