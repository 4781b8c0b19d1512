/*
 * A LutAsset built from the string "imgly_lut_fall" and its drawable. CREATOR lets Android rebuild
 * it from a Parcel through the parcel constructor.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class FallLut : LutAsset {
  constructor() : super("imgly_lut_fall", R.drawable.imgly_lut_fall, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FallLut> = object : Parcelable.Creator<FallLut> {
      override fun createFromParcel(source: Parcel) = FallLut(source)

      override fun newArray(size: Int) = arrayOfNulls<FallLut>(size)
    }
  }
}
