/*
 * Defines a LUT preset whose default constructor passes LutAsset its id, its drawable and the
 * values 8, 8 and 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class OrchidLut : LutAsset {
  constructor() : super("imgly_lut_orchid", R.drawable.imgly_lut_orchid, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<OrchidLut> = object : Parcelable.Creator<OrchidLut> {
      override fun createFromParcel(source: Parcel) = OrchidLut(source)

      // Returns an all-null array of the requested size for the framework to fill.
      override fun newArray(size: Int) = arrayOfNulls<OrchidLut>(size)
    }
  }
}
