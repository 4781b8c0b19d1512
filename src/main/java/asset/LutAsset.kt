package asset

import android.os.Parcel
import effectmodel.AbsEffect
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An effect that looks each colour up in a LUT image: hTileCount by vTileCount tiles, one per blue
 * level, in a square image of texRes pixels. The counts are whole numbers; they are held as floats
 * because the LUT program takes them so.
 */
abstract class LutAsset : AbsEffect, AbsEffect.IntensityEntry {
  val lutFile: ImageSource
  val hTileCount: Float
  val vTileCount: Float
  val texRes: Float

  constructor(id: String, lutResId: Int, hTileCount: Int, vTileCount: Int, texRes: Int) : super(id) {
    this.lutFile = ImageSource.create(lutResId)
    this.hTileCount = hTileCount.toFloat()
    this.vTileCount = vTileCount.toFloat()
    this.texRes = texRes.toFloat()
  }

  /**
   * Reads the fields in the order writeToParcel writes them, after the base fields.
   */
  protected constructor(parcel: Parcel) : super(parcel) {
    lutFile = parcel.readParcelable(ImageSource::class.java.classLoader)!!
    hTileCount = parcel.readFloat()
    vTileCount = parcel.readFloat()
    texRes = parcel.readFloat()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(lutFile, flags)
    dest.writeFloat(hTileCount)
    dest.writeFloat(vTileCount)
    dest.writeFloat(texRes)
  }
}
