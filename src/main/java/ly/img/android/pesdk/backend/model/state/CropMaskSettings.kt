/*
 * Holds a single integer radius setting, starting at 0 with the PRIMITIVE revert strategy, plus a
 * CREATOR that rebuilds instances from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class CropMaskSettings : ImglySettings {

  companion object {

    // @formatter:off
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val CREATOR = object : Parcelable.Creator<CropMaskSettings> {
      override fun newArray(size: Int): Array<CropMaskSettings?> {
        return arrayOfNulls(size)
      }

      override fun createFromParcel(source: Parcel): CropMaskSettings {
        return CropMaskSettings(source)
      }
    }
    // @formatter:on
  }

  private var radius: Int by SettingDelegate(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("CropMaskSettings.RADIUS"), null, null, null, null, null)

  /**
   * Passes a null Parcel, so both construction paths go through the nullable super(parcel)
   * constructor.
   */
  constructor() : this(null)

  constructor(parcel: Parcel?) : super(parcel)

  public override fun clone(): Any {
    return super.clone()
  }
}
