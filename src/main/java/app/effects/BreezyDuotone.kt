/*
 * A DuoToneAsset made from the string "imgly_duotone_breezy" and two colours. The hex literals are
 * Longs in Kotlin, so toInt() keeps their ARGB bits; CREATOR restores it from a Parcel.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.DuoToneAsset

class BreezyDuotone : DuoToneAsset {
  constructor() : super("imgly_duotone_breezy", 0xFFC4ECF5.toInt(), 0xFF1E4A5C.toInt())

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BreezyDuotone> = object : Parcelable.Creator<BreezyDuotone> {
      override fun createFromParcel(source: Parcel) = BreezyDuotone(source)

      override fun newArray(size: Int) = arrayOfNulls<BreezyDuotone>(size)
    }
  }
}
