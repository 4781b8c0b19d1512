/*
 * Holds the brush tool's state: stroke size, hardness, an optional color and the Painting that
 * collects strokes. It also decides when the brush layer joins the layer list. updateLayerState
 * runs on attaching to a StateHandler and on each edit-mode change; it adds this object only while
 * the brush feature is enabled and the tool is open or strokes exist, and never removes it.
 * createBrush packs the current values into a Brush, and createLayer needs an attached
 * StateHandler.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import brush.Brush
import painting.Painting
import tools.ToolType
import app.editor.brush.BrushLayer
import ly.img.android.pesdk.backend.layer.base.LayerBase
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class BrushSettings : AbsLayerSettings {

  companion object {

    // @formatter:off
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val CREATOR = object : Parcelable.Creator<BrushSettings> {
        override fun newArray(size: Int): Array<BrushSettings?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(source: Parcel): BrushSettings {
            return BrushSettings(source)
        }
    }
    // @formatter:on

    // Color used while no brush color has been set.
    @JvmField
    var defaultBrushColor: Int = -1
  }

  var brushSize: Float by SettingDelegate(0.05f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf("BrushSettings.SIZE"), null, null, null, null, null)
  var brushHardness: Float by SettingDelegate(0.5f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf("BrushSettings.HARDNESS"), null, null, null, null, null)
  /**
   * Null means no color was chosen: getBrushColor then returns the shared, mutable
   * defaultBrushColor read at call time, and hasBrushColor returns false.
   */
  private var brushColorValue: Int? by SettingDelegate(null, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf("BrushSettings.COLOR"), null, null, null, null, null)

  var painting: Painting by SettingDelegate(Painting(), Painting::class.java, RevertStrategy.REVERTIBLE_INTERFACE, true, arrayOf<String>(), null, null, null, null, null)
    private set

  constructor() : super() {
    // Only this constructor assigns a fresh Painting; the Parcel constructor leaves painting as
    // super(parcel) and the delegate provide it.
    painting = Painting()
  }

  protected constructor(parcel: Parcel) : super(parcel)

  fun isFixedLayer(): Boolean {
    return true
  }

  fun getLayerLevel(): Int? {
    return 2
  }

  override fun onManagerAttached(stateHandler: StateHandler) {
    super.onManagerAttached(stateHandler)
    // Checked on attach so a settings object that already holds strokes gets into the layer list
    // without the tool being opened.
    updateLayerState()
  }

  /**
   * True while the brush tool is open: the brush layer is then the selected layer, which the
   * preview hands the touches to, and paints them.
   */
  var isInEditMode = false
    set(value) {
      // The field is stored first so updateLayerState sees the new mode; turning the mode off only
      // deselects and leaves the layer in the list.
      field = value
      updateLayerState()
      if (value) {
        notifyShowing()
      }
      setSelected(value)
    }

  /**
   * The brush layer is in the layer list while it has strokes or the brush tool is open.
   */
  private fun updateLayerState() {
    if (isToolActive() && (isInEditMode || hasContent())) {
      val layerList = getLayerList()
      // Testing contains under the list's lock keeps the layer from being added twice when this
      // runs repeatedly.
      if (synchronized(layerList.layers) { !layerList.layers.contains(this) }) {
        layerList.addLayer(this)
      }
    }
  }

  override fun needsLayer(): Boolean {
    return true
  }

  override fun getLayerName(): String? {
    return null
  }

  fun getBrushColor(): Int {
    return if (brushColorValue == null) defaultBrushColor else brushColorValue!!
  }

  override fun reset() {
    super.reset()

    // Runs only when the brush feature is enabled; the numbers match the delegates' first
    // arguments, and clear drops every stroke.
    if (isToolActive()) {
      brushSize = 0.05f
      brushHardness = 0.5f
      brushColorValue = null

      painting.clear()
    }
  }

  fun getLayerScale(): Float {
    return 1f
  }

  override fun createLayer(): LayerBase {
    // The !! throws if no StateHandler is attached yet.
    return BrushLayer(stateHandler!!, this)
  }

  fun getToolId(): String {
    return "imgly_tool_brush"
  }

  fun hasContent(): Boolean {
    val paintChunks = painting.paintChunks
    // the chunk list is read under its lock
    paintChunks.readLock()
    try {
      return paintChunks.size() > 0
    } finally {
      paintChunks.readUnlock()
    }
  }

  open fun hasBrushColor(): Boolean {
    return brushColorValue != null
  }

  final override fun isToolActive(): Boolean {
    return hasFeature(ToolType.BRUSH)
  }

  fun setBrushColor(color: Int) {
    brushColorValue = color
  }

  fun createBrush(): Brush {
    // Size, hardness and color are copied as primitives, so later setting changes leave an already
    // created Brush unchanged.
    return Brush(brushSize, brushHardness, getBrushColor())
  }

  public override fun clone(): Any {
    return super.clone()
  }
}
