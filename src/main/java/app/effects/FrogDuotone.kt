/*
 * Defines a duotone preset whose default constructor passes DuoToneAsset its id and two fixed int
 * values.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.DuoToneAsset

class FrogDuotone : DuoToneAsset {
  /**
   * These hex literals exceed the Int range, so Kotlin types them as Long, and toInt() keeps their
   * low 32 bits.
   */
  constructor() : super("imgly_duotone_frog", 0xFFBEE65C.toInt(), 0xFF18401C.toInt())

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FrogDuotone> = object : Parcelable.Creator<FrogDuotone> {
      override fun createFromParcel(source: Parcel) = FrogDuotone(source)

      override fun newArray(size: Int) = arrayOfNulls<FrogDuotone>(size)
    }
  }
}
