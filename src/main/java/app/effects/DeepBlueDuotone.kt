/*
 * A DuoToneAsset made from the string "imgly_duotone_deep_blue" and two colours. Kotlin types the
 * hex literals as Long, so toInt() keeps their ARGB bits; CREATOR restores parcelled copies.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.DuoToneAsset

class DeepBlueDuotone : DuoToneAsset {
  constructor() : super("imgly_duotone_deep_blue", 0xFF7FB2E5.toInt(), 0xFF0B1D45.toInt())

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DeepBlueDuotone> = object : Parcelable.Creator<DeepBlueDuotone> {
      override fun createFromParcel(source: Parcel) = DeepBlueDuotone(source)

      override fun newArray(size: Int) = arrayOfNulls<DeepBlueDuotone>(size)
    }
  }
}
