/*
 * A LutAsset fixed to the string "imgly_lut_clam" and its drawable. CREATOR lets Android rebuild
 * it from a Parcel through the parcel constructor.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.LutAsset
import filter.R

class ClamLut : LutAsset {
  constructor() : super("imgly_lut_clam", R.drawable.imgly_lut_clam, 8, 8, 512)

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ClamLut> = object : Parcelable.Creator<ClamLut> {
      override fun createFromParcel(source: Parcel) = ClamLut(source)

      override fun newArray(size: Int) = arrayOfNulls<ClamLut>(size)
    }
  }
}
