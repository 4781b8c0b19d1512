package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.editor.brush.FocusLayer
import ly.img.android.pesdk.backend.layer.base.LayerBehavior
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import tools.ToolType

/**
 * Model for the focus tool, which blurs the image around a focus area.
 */
open class FocusSettings : AbsLayerSettings {

  constructor() : super()

  protected constructor(parcel: Parcel) : super(parcel)

  private val focusAngleHolder = SettingDelegate(
    0f,
    Float::class.javaObjectType,
    RevertStrategy.PRIMITIVE,
    true)
  private var focusAngle: Float by focusAngleHolder

  private val focusXHolder = SettingDelegate(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
  /**
   * The center of the focus point at the X axis in the range of `[0..1]`
   */
  private var focusX: Double by focusXHolder

  private val focusYHolder = SettingDelegate(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
  /**
   * The center of the focus point at the Y axis in the range of `[0..1]`
   */
  private var focusY: Double by focusYHolder

  private val innerRadiusHolder = SettingDelegate(0.25, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
  private var focusInnerRadiusValue: Double by innerRadiusHolder

  private val outerRadiusHolder = SettingDelegate(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true)
  private var focusOuterRadiusValue: Double by outerRadiusHolder

  private val intensityHolder = SettingDelegate(0.5f,
    Float::class.javaObjectType,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf("FocusSettings.INTENSITY"))
  /**
   * The strength of the applied blur in a range of `[0.0...1.0]`.
   */
  var intensity: Float by intensityHolder

  private val focusModeHolder = SettingDelegate(Mode.NO_FOCUS,
    Mode::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf("FocusSettings.MODE"))
  /**
   * The current focus mode.
   */
  var focusMode: Mode by focusModeHolder


  private fun readInnerRadius(): Double {
    return focusInnerRadiusValue
  }

  private fun readOuterRadius(): Double {
    return focusOuterRadiusValue
  }

  private fun writeFocusAngle(angle: Float) {
    focusAngle = angle
  }

  private fun writeInnerRadius(radius: Double) {
    focusInnerRadiusValue = radius
  }

  private fun writeOuterRadius(radius: Double) {
    focusOuterRadiusValue = radius
  }

  private fun writeFocusX(x: Double) {
    focusX = x
  }

  private fun writeFocusY(y: Double) {
    focusY = y
  }

  override fun needsLayer(): Boolean {
    return true
  }

  override fun getLayerName(): String? {
    return null
  }

  override fun getStateKey(): Int? {
    return 0
  }

  override fun createLayer(): LayerBehavior {
    // This throws a NullPointerException if no settings handler is set when the layer is created.
    return FocusLayer(stateHandler!!)
  }

  val focusAngle2: Float
    get() = readFocusAngle()

  /**
   * Get a clamped position of [readInnerRadius] which suits the needs of the Gradient.
   */
  val clampedInnerRadius: Double
    get() = readInnerRadius().coerceIn(EPSILON, 1.5)

  override fun onRelease() {
    super.onRelease()
    // Values are reset only while the FOCUS feature is enabled. The reset values match each
    // delegate's default.
    if (isToolActive()) {
      writeFocusX(0.5)
      writeFocusY(0.5)

      focusMode = Mode.NO_FOCUS
      intensity = 0.5f

      writeFocusAngle(0f)
      writeInnerRadius(0.25)
      writeOuterRadius(0.5)
    }
  }

  final override fun isToolActive(): Boolean {
    return hasFeature(ToolType.FOCUS)
  }

  private fun readFocusAngle(): Float {
    return focusAngle
  }

  private fun readFocusX(): Double {
    return focusX
  }

  private fun readFocusY(): Double {
    return focusY
  }

  /**
   * Returns a clamped value of [readOuterRadius].
   *
   * The guaranteed gradient width is `intensity / 10 / 2`
   *
   * @return The current radius of the blur.
   */
  val clampedOuterRadius: Double
    get() = readOuterRadius().coerceIn(clampedInnerRadius + intensity / 20, 2.5)

  val focusX2: Double
    get() = readFocusX()

  val focusY2: Double
    get() = readFocusY()

  /**
   * Set the focus position and the radius of the blur.
   *
   * @param focusX      The X value to set the focus to.
   * @param focusY      The Y value to set the focus to.
   * @param focusAngle  The Angle to set the focus to.
   * @param innerRadius Radius of the complete clear point.
   * @param outerRadius Radius of the complete blurred point.
   */
  fun setFocus(focusX: Double, focusY: Double,
               focusAngle: Float,
               innerRadius: Double, outerRadius: Double): FocusSettings {
    writeFocusX(focusX)
    writeFocusY(focusY)
    writeFocusAngle(focusAngle)
    writeInnerRadius(innerRadius)
    // The outer radius is stored as given, also with an inner radius of 0.
    writeOuterRadius(outerRadius)

    // Listeners are notified only after every value is written, so they never read a half-updated
    // focus.
    notifyStateChanged("FocusSettings.POSITION")
    notifyStateChanged("FocusSettings.GRADIENT_RADIUS")
    return this
  }

  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any {
    return super.clone()
  }

  enum class Mode {
    NO_FOCUS,
    RADIAL,
    MIRRORED,
    LINEAR,
    GAUSSIAN
  }

  companion object {
    /**
     * This is the lower bound of the clamped inner radius.
     */
    private val EPSILON = 0.01

    @JvmField
    val CREATOR: Parcelable.Creator<FocusSettings> = object : Parcelable.Creator<FocusSettings> {
      override fun createFromParcel(source: Parcel): FocusSettings {
        return FocusSettings(source)
      }

      override fun newArray(size: Int): Array<FocusSettings?> {
        return arrayOfNulls(size)
      }
    }
  }

}
