/*
 * Gives DuoToneAsset the string "imgly_duotone_clash" and two colours. Each hex literal is typed
 * Long, so toInt() keeps its 32 ARGB bits; CREATOR restores it from a Parcel.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.DuoToneAsset

class ClashDuotone : DuoToneAsset {
  constructor() : super("imgly_duotone_clash", 0xFFF7E04A.toInt(), 0xFF4A1266.toInt())

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ClashDuotone> = object : Parcelable.Creator<ClashDuotone> {
      override fun createFromParcel(source: Parcel) = ClashDuotone(source)

      override fun newArray(size: Int) = arrayOfNulls<ClashDuotone>(size)
    }
  }
}
