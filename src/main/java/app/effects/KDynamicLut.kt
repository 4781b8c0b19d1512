/*
 * Defines a LUT preset whose default constructor passes LutAsset its id, its drawable and the
 * values 8, 8 and 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class KDynamicLut : LutAsset {
  constructor() : super("imgly_lut_kdynamic", R.drawable.imgly_lut_kdynamic, 8, 8, 512)

  /**
   * Reads nothing itself, because this class adds no fields and LutAsset restores all the rest.
   */
  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<KDynamicLut> = object : Parcelable.Creator<KDynamicLut> {
      override fun createFromParcel(source: Parcel) = KDynamicLut(source)

      override fun newArray(size: Int) = arrayOfNulls<KDynamicLut>(size)
    }
  }
}
