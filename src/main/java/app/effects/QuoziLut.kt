/*
 * Defines a LUT preset whose default constructor passes LutAsset its id, its drawable and the
 * values 8, 8 and 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class QuoziLut : LutAsset {
  constructor() : super("imgly_lut_quozi", R.drawable.imgly_lut_quozi, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    // @JvmField makes CREATOR a static field, which Android looks up when unparcelling.
    @JvmField
    val CREATOR: Parcelable.Creator<QuoziLut> = object : Parcelable.Creator<QuoziLut> {
      override fun createFromParcel(source: Parcel) = QuoziLut(source)

      override fun newArray(size: Int) = arrayOfNulls<QuoziLut>(size)
    }
  }
}
