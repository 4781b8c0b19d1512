/*
 * Defines a duotone preset whose default constructor passes DuoToneAsset its id and two fixed int
 * values.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.DuoToneAsset

class SunsetDuotone : DuoToneAsset {
  /**
   * These hex literals exceed the Int range, so Kotlin types them as Long, and toInt() keeps their
   * low 32 bits unchanged.
   */
  constructor() : super("imgly_duotone_sunset", 0xFFFFB84D.toInt(), 0xFF4D1552.toInt())

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SunsetDuotone> = object : Parcelable.Creator<SunsetDuotone> {
      override fun createFromParcel(source: Parcel) = SunsetDuotone(source)

      override fun newArray(size: Int) = arrayOfNulls<SunsetDuotone>(size)
    }
  }
}
