/*
 * Gives DuoToneAsset the string "imgly_duotone_desert" and two colours. toInt() turns each Long
 * hex literal into the Int holding the same ARGB bits; CREATOR rebuilds it from a Parcel.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.DuoToneAsset

class DesertDuotone : DuoToneAsset {
  constructor() : super("imgly_duotone_desert", 0xFFF0D6A0.toInt(), 0xFF5C3518.toInt())

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DesertDuotone> = object : Parcelable.Creator<DesertDuotone> {
      override fun createFromParcel(source: Parcel) = DesertDuotone(source)

      override fun newArray(size: Int) = arrayOfNulls<DesertDuotone>(size)
    }
  }
}
