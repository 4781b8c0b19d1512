/*
 * Defines a duotone preset whose default constructor passes DuoToneAsset its id and two fixed int
 * values.
 */
package app.effects

import android.os.Parcel
import android.os.Parcelable
import asset.DuoToneAsset

class PlumDuotone : DuoToneAsset {
  /**
   * These hex literals exceed the Int range, so Kotlin types them as Long, and toInt() keeps their
   * low 32 bits.
   */
  constructor() : super("imgly_duotone_plum", 0xFFE6ADD9.toInt(), 0xFF3D1240.toInt())

  constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<PlumDuotone> = object : Parcelable.Creator<PlumDuotone> {
      override fun createFromParcel(source: Parcel) = PlumDuotone(source)

      override fun newArray(size: Int) = arrayOfNulls<PlumDuotone>(size)
    }
  }
}
