/*
 * A LutAsset built from the string "imgly_lut_breeze" and its drawable. CREATOR and the Parcel
 * constructor let it cross a Parcel and come back as the same type.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class BreezeLut : LutAsset {
  constructor() : super("imgly_lut_breeze", R.drawable.imgly_lut_breeze, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BreezeLut> = object : Parcelable.Creator<BreezeLut> {
      override fun createFromParcel(source: Parcel) = BreezeLut(source)

      override fun newArray(size: Int) = arrayOfNulls<BreezeLut>(size)
    }
  }
}
