/*
 * Defines a LUT preset whose default constructor passes LutAsset its id, its drawable and the
 * values 8, 8 and 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class SeventiesLut : LutAsset {
  constructor() : super("imgly_lut_seventies", R.drawable.imgly_lut_seventies, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    // @JvmField makes CREATOR a static field, which Android looks up by name when unparcelling.
    @JvmField
    val CREATOR: Parcelable.Creator<SeventiesLut> = object : Parcelable.Creator<SeventiesLut> {
      override fun createFromParcel(source: Parcel) = SeventiesLut(source)

      override fun newArray(size: Int) = arrayOfNulls<SeventiesLut>(size)
    }
  }
}
