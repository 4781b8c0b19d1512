/*
 * A LutAsset built from the string "imgly_lut_cool" and its drawable. CREATOR lets Android
 * recreate it from a Parcel through the parcel constructor.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class CoolLut : LutAsset {
  constructor() : super("imgly_lut_cool", R.drawable.imgly_lut_cool, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CoolLut> = object : Parcelable.Creator<CoolLut> {
      override fun createFromParcel(source: Parcel) = CoolLut(source)

      override fun newArray(size: Int) = arrayOfNulls<CoolLut>(size)
    }
  }
}
