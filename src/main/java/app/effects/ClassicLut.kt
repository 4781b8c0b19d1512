/*
 * A LutAsset whose no-argument constructor passes the string "imgly_lut_classic", its drawable and
 * fixed numbers up. CREATOR recreates it through the Parcel constructor.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class ClassicLut : LutAsset {
  constructor() : super("imgly_lut_classic", R.drawable.imgly_lut_classic, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ClassicLut> = object : Parcelable.Creator<ClassicLut> {
      override fun createFromParcel(source: Parcel) = ClassicLut(source)

      override fun newArray(size: Int) = arrayOfNulls<ClassicLut>(size)
    }
  }
}
