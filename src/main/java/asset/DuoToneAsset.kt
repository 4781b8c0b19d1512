package asset

import android.os.Parcel
import effectmodel.AbsEffect

/**
 * An effect that maps the image's brightness from [darkColor] (black) to [lightColor] (white).
 * Both are ARGB colour ints.
 */
abstract class DuoToneAsset : AbsEffect, AbsEffect.IntensityEntry {
  val lightColor: Int
  val darkColor: Int

  constructor(id: String, lightColor: Int, darkColor: Int) : super(id) {
    this.lightColor = lightColor
    this.darkColor = darkColor
  }

  /**
   * Reads the colours in the order writeToParcel writes them, after the base fields.
   */
  protected constructor(parcel: Parcel) : super(parcel) {
    lightColor = parcel.readInt()
    darkColor = parcel.readInt()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(lightColor)
    dest.writeInt(darkColor)
  }
}
