/*
 * Defines a duotone preset whose default constructor passes DuoToneAsset its id and two fixed int
 * values.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.DuoToneAsset

class PeachDuotone : DuoToneAsset {
  /**
   * These hex literals exceed the Int range, so Kotlin types them as Long, and toInt() keeps their
   * low 32 bits unchanged.
   */
  constructor() : super("imgly_duotone_peach", 0xFFFFD3B5.toInt(), 0xFF61302C.toInt())

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<PeachDuotone> = object : Parcelable.Creator<PeachDuotone> {
      override fun createFromParcel(source: Parcel) = PeachDuotone(source)

      override fun newArray(size: Int) = arrayOfNulls<PeachDuotone>(size)
    }
  }
}
