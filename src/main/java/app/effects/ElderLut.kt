/*
 * A LutAsset fixed to the string "imgly_lut_elder" and its drawable by the no-argument
 * constructor. CREATOR restores instances from a Parcel via the parcel constructor.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class ElderLut : LutAsset {
  constructor() : super("imgly_lut_elder", R.drawable.imgly_lut_elder, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ElderLut> = object : Parcelable.Creator<ElderLut> {
      override fun createFromParcel(source: Parcel) = ElderLut(source)

      override fun newArray(size: Int) = arrayOfNulls<ElderLut>(size)
    }
  }
}
