package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import effectmodel.AbsEffect as AssetEntryType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.UnitConverter
import tools.ToolType

/**
 * Model for the filter settings: the selected filter and its intensity.
 */
open class FilterSettings : ImglySettings {

  constructor() : super()

  protected constructor(parcel: Parcel) : super(parcel)

  private val filterValueHolder = SettingDelegate(
    AssetEntryType.DEFAULT,
    AssetEntryType::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf("FilterSettings.FILTER"))

  /**
   * The selected filter.
   */
  private var filterValue: AssetEntryType by filterValueHolder

  private val filterIntensityHolder = SettingDelegate(
    1f,
    Float::class.javaObjectType,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf("FilterSettings.INTENSITY"))

  /**
   * The intensity of the selected filter.
   */
  private var filterIntensityValue: Float by filterIntensityHolder

  /**
   * @see filterValue
   */
  val filterValue2: AssetEntryType
    get() = readFilterValue()

  /**
   * @see filterIntensityValue
   */
  val filterIntensity: Float
    get() = readFilterIntensity()

  private fun readFilterIntensity(): Float {
    return filterIntensityValue
  }

  private fun readFilterValue(): AssetEntryType {
    return filterValue
  }

  private fun writeFilterIntensity(intensity: Float) {
    filterIntensityValue = intensity
  }

  private fun writeFilterValue(filter: AssetEntryType) {
    filterValue = filter
  }

  override fun onManagerAttached(stateHandler: StateHandler) {
    super.onManagerAttached(stateHandler)
    // This runs after super so the state handler is attached before the current values are pushed.
    pushToHistory()
  }

  /**
   * Resets the filter and its intensity to their defaults when the tool is active.
   */
  override fun onRelease() {
    super.onRelease()
    // Values are reset only while the FILTER feature is enabled. Otherwise the last filter and
    // intensity stay as they were.
    if (isToolActive()) {
      // The reset values match the delegate defaults: DEFAULT and an intensity of 1.
      writeFilterValue(AssetEntryType.DEFAULT)
      writeFilterIntensity(1f)
    }
  }

  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any {
    return super.clone()
  }

  final override fun isToolActive(): Boolean {
    return hasFeature(ToolType.FILTER)
  }

  fun setFilter(value: AssetEntryType) {
    writeFilterValue(value)
  }

  fun setFilterIntensity(intensity: Float) {
    // Intensity is clamped into [0, 1] before it is stored, so 1.4 is stored as 1 and -0.2 as 0.
    writeFilterIntensity(UnitConverter.clamp(intensity, 0f, 1f))
  }

  companion object {

    /**
     * We need this to parcel the class with Android's build-in parcel mechanism.
     */
    @SuppressWarnings("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<FilterSettings> = object : Parcelable.Creator<FilterSettings> {
      override fun createFromParcel(source: Parcel): FilterSettings {
        // This must read the parcel in the same order the parent constructor expects, because
        // parcels carry no field names.
        return FilterSettings(source)
      }

      override fun newArray(size: Int): Array<FilterSettings?> {
        return arrayOfNulls(size)
      }
    }
  }

}
