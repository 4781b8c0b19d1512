/*
 * Holds twelve color adjustment values for the adjustments tool, each a Float with a neutral
 * start: gamma at 1 and the rest at 0. Every property is tagged with its own name string plus the
 * shared ColorAdjustmentSettings.PREVIEW_DIRTY, so a change to any one of them carries that common
 * tag. reset brings all values back through resetValues, but only while the adjustments feature is
 * enabled.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import tools.ToolType

open class ColorAdjustmentSettings : ImglySettings {

  companion object {

    // @formatter:off
    @JvmField
    val CREATOR = object : Parcelable.Creator<ColorAdjustmentSettings> {
        override fun newArray(size: Int): Array<ColorAdjustmentSettings?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(source: Parcel): ColorAdjustmentSettings {
            return ColorAdjustmentSettings(source)
        }
    }
    // @formatter:on
  }

  /**
   * The first delegate argument is each value's starting number; resetValues writes the same
   * numbers by hand, so both places must change together when a default changes or a property is
   * added.
   */
  var gamma: Float by SettingDelegate(1.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.GAMMA", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  var blacks: Float by SettingDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.BLACKS", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  var whites: Float by SettingDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.WHITES", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  var shadow: Float by SettingDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.SHADOW", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  var clarity: Float by SettingDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.CLARITY", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  var exposure: Float by SettingDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.EXPOSURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  var contrast: Float by SettingDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.CONTRAST", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  var highlight: Float by SettingDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.HIGHLIGHT", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  var sharpness: Float by SettingDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.SHARPNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  var saturation: Float by SettingDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.SATURATION", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  var brightness: Float by SettingDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.BRIGHTNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  var temperature: Float by SettingDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.TEMPERATURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)

  constructor() : super()

  protected constructor(parcel: Parcel) : super(parcel)

  final override fun isToolActive(): Boolean {
    return hasFeature(ToolType.ADJUSTMENTS)
  }

  /**
   * Assigns every property through its delegate, the same path a user change takes, one line for
   * each of the twelve properties with none skipped; gamma alone goes back to 1.
   */
  fun resetValues() {
    gamma = 1f
    blacks = 0f
    whites = 0f
    shadow = 0f
    clarity = 0f
    exposure = 0f
    contrast = 0f
    highlight = 0f
    sharpness = 0f
    saturation = 0f
    brightness = 0f
    temperature = 0f
  }

  override fun reset() {
    super.reset()

    // When the adjustments feature is off, the stored values are kept as they are after
    // super.reset.
    if (isToolActive()) {
      resetValues()
    }
  }

  /**
   * Widens clone to public; the copy is whatever super.clone produces.
   */
  public override fun clone(): Any {
    return super.clone()
  }
}
