/*
 * Holds the frame tool's state: the chosen frame asset, the group id it came from, and the frame's
 * scale and opacity, each kept in a SettingDelegate with a primitive revert strategy.
 * setFrameConfig stores an asset along with its ratio as the scale and its hashSeed as the group
 * id. selectFrameConfig later uses that group id to pick a frame that fits a new crop aspect. A
 * history entry is pushed once a state handler is attached, and onRelease resets values only while
 * the frame feature is active.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.fonts.FrameAsset
import collections.CollectionUtils
import app.editor.brush.FrameLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import tools.ToolType

open class FrameSettings : AbsLayerSettings {

  companion object {
    @JvmField
    var aspectRatio = 1.1f

    /**
     * We need this to parcel the class with Android's build-in parcel mechanism.
     */
    @SuppressWarnings("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<FrameSettings> = object : Parcelable.Creator<FrameSettings> {
      override fun createFromParcel(source: Parcel): FrameSettings {
        return FrameSettings(source)
      }

      override fun newArray(size: Int): Array<FrameSettings?> {
        return arrayOfNulls(size)
      }
    }

  }

  constructor() : super()

  constructor(parcel: Parcel) : super(parcel)

  private val frameConfigHolder = SettingDelegate(
    FrameAsset.NONE,
    FrameAsset::class.java,
    RevertStrategy.PRIMITIVE,
    true)
  private var frameConfigValue: FrameAsset by frameConfigHolder

  /**
   * Stays -1 until setFrameConfig stores the asset's hashSeed; selectFrameConfig matches
   * candidates against it.
   */
  private val groupIdHolder = SettingDelegate(-1, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
  private var groupId: Int by groupIdHolder

  /**
   * Defaults to 0 but is replaced by the asset's ratio on each setFrameConfig call.
   */
  private val frameScaleHolder = SettingDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("FrameSettings.FRAME_SCALE"))
  var frameScale: Float by frameScaleHolder

  private val frameOpacityHolder = SettingDelegate(1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("FrameSettings.FRAME_OPACITY"))
  var frameOpacity: Float by frameOpacityHolder

  private fun readFrameConfig(): FrameAsset {
    return frameConfigValue
  }

  private fun readGroupId(): Int {
    return groupId
  }

  private fun writeFrameConfig(value: FrameAsset) {
    frameConfigValue = value
  }

  private fun writeGroupId(value: Int) {
    groupId = value
  }

  override
  fun getAspectRatio(): Float {
    return FrameSettings.aspectRatio
  }

  override fun onManagerAttached(stateHandler: StateHandler) {
    super.onManagerAttached(stateHandler)
    pushToHistory()
  }

  override fun needsLayer(): Boolean {
    return true
  }

  override fun getLayerName(): String? {
    return "imgly_tool_frame"
  }

  override fun getStateKey(): Int? {
    return 0
  }

  override fun createLayer(): FrameLayer {
    return FrameLayer(stateHandler, this)
  }

  fun getFrameConfig(): FrameAsset {
    return readFrameConfig()
  }

  override fun onRelease() {
    super.onRelease()
    // The reset values match the delegate defaults; groupId is left as it was.
    if (isToolActive()) {
      frameOpacity = 1f
      frameScale = 0f
      writeFrameConfig(FrameAsset.NONE)
    }
  }

  final override fun isToolActive(): Boolean {
    return hasFeature(ToolType.FRAME)
  }

  /**
   * Any two FrameSettings of the same class compare equal whatever their values, and hashCode
   * agrees by hashing only the class.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    return true
  }

  override fun hashCode(): Int {
    return javaClass.hashCode()
  }

  fun selectFrameConfig(transformSettings: TransformSettings, config: AssetConfig) {
    val crop = transformSettings.aspect
    // A frame is swapped only when it has no custom look and does not fit the crop aspect.
    if (!readFrameConfig().hasCustomLook() && !readFrameConfig().matchesCrop(transformSettings.aspect)) {

      val list = config.getAssetMap(FrameAsset::class.java)
      // Prefers an asset from the stored group that fits the crop; with group 7 and no group-7
      // asset that fits, the first entry of the map is taken, even if it does not fit either.
      val groupConfig = list.firstOrNull { it.hashSeed == readGroupId() && it.matchesCrop(crop) }

      writeFrameConfig(groupConfig ?: CollectionUtils.first(list))
      notifyStateChanged("FrameSettings.FRAME_CONFIG")
    }
  }

  fun setFrameConfig(value: FrameAsset) {
    // Scale and group id are written before the notification, so listeners see all three values
    // together.
    writeFrameConfig(value)
    frameScale = value.ratio
    writeGroupId(value.hashSeed)
    notifyStateChanged("FrameSettings.FRAME_CONFIG")
  }


  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any {
    return super.clone()
  }
}
