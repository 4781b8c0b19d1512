/*
 * Passes the string "imgly_lut_eighties", its drawable and the shared fixed numbers to LutAsset.
 * CREATOR lets Android recreate instances through the Parcel constructor.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class EightiesLut : LutAsset {
  constructor() : super("imgly_lut_eighties", R.drawable.imgly_lut_eighties, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<EightiesLut> = object : Parcelable.Creator<EightiesLut> {
      override fun createFromParcel(source: Parcel) = EightiesLut(source)

      override fun newArray(size: Int) = arrayOfNulls<EightiesLut>(size)
    }
  }
}
