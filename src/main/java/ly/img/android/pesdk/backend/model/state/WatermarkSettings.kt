package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The watermark drawn over the image: its [image] (none by default), its [size] as a part of the
 * image's shorter side, its [inset] from the edges as a part of that side, and its [alignment].
 */
open class WatermarkSettings : ImglySettings {

  constructor() : super()

  protected constructor(parcel: Parcel) : super(parcel)

  var image: ImageSource? by SettingDelegate(null, ImageSource::class.java, callOnChange = arrayOf("WatermarkSettings.IMAGE"))
  var size: Float by SettingDelegate(0.2f, Float::class.javaObjectType, callOnChange = arrayOf("WatermarkSettings.SIZE"))
  var inset: Float by SettingDelegate(0.05f, Float::class.javaObjectType, callOnChange = arrayOf("WatermarkSettings.INSET"))
  var alignment: Alignment by SettingDelegate(Alignment.BOTTOM_RIGHT, Alignment::class.java, callOnChange = arrayOf("WatermarkSettings.ALIGNMENT"))

  enum class Alignment {
    CENTER,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
  }

  override fun clone(): Any = super.clone()

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<WatermarkSettings> = object : Parcelable.Creator<WatermarkSettings> {
      override fun createFromParcel(source: Parcel): WatermarkSettings = WatermarkSettings(source)

      override fun newArray(size: Int): Array<WatermarkSettings?> = arrayOfNulls(size)
    }
  }
}
