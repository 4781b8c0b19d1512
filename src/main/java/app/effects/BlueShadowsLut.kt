/*
 * A LutAsset whose no-argument constructor passes the string "imgly_lut_blue_shadows" and its
 * drawable up. CREATOR lets Android recreate it from a Parcel through the parcel constructor.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class BlueShadowsLut : LutAsset {
  constructor() : super("imgly_lut_blue_shadows", R.drawable.imgly_lut_blue_shadows, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BlueShadowsLut> = object : Parcelable.Creator<BlueShadowsLut> {
      override fun createFromParcel(source: Parcel) = BlueShadowsLut(source)

      override fun newArray(size: Int) = arrayOfNulls<BlueShadowsLut>(size)
    }
  }
}
