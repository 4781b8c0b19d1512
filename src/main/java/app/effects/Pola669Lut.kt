/*
 * Defines a LUT preset whose default constructor passes LutAsset its id, its drawable and the
 * values 8, 8 and 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class Pola669Lut : LutAsset {
  constructor() : super("imgly_lut_pola669", R.drawable.imgly_lut_pola669, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    // @JvmField makes CREATOR a static field, which Android looks up when unparcelling.
    @JvmField
    val CREATOR: Parcelable.Creator<Pola669Lut> = object : Parcelable.Creator<Pola669Lut> {
      override fun createFromParcel(source: Parcel) = Pola669Lut(source)

      override fun newArray(size: Int) = arrayOfNulls<Pola669Lut>(size)
    }
  }
}
