/*
 * Defines a LUT preset whose default constructor gives LutAsset its id, drawable and the values 8,
 * 8, 512.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class FoodLut : LutAsset {
  constructor() : super("imgly_lut_food", R.drawable.imgly_lut_food, 8, 8, 512)

  /**
   * Reads nothing itself, because this class adds no fields and LutAsset restores the rest.
   */
  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FoodLut> = object : Parcelable.Creator<FoodLut> {
      override fun createFromParcel(source: Parcel) = FoodLut(source)

      override fun newArray(size: Int) = arrayOfNulls<FoodLut>(size)
    }
  }
}
