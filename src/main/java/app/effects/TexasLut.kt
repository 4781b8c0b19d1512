/*
 * Defines a LUT preset whose default constructor passes LutAsset its id, its drawable and the
 * values 8, 8 and 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class TexasLut : LutAsset {
  constructor() : super("imgly_lut_texas", R.drawable.imgly_lut_texas, 8, 8, 512)

  /**
   * Reads nothing itself, because this class adds no fields and LutAsset restores the rest.
   */
  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TexasLut> = object : Parcelable.Creator<TexasLut> {
      override fun createFromParcel(source: Parcel) = TexasLut(source)

      override fun newArray(size: Int) = arrayOfNulls<TexasLut>(size)
    }
  }
}
