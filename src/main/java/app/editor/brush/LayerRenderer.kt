package app.editor.brush

import android.graphics.Rect
import geometry.TransformMatrix
import ly.img.android.pesdk.backend.layer.base.GlRenderLayer
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TouchEvent
import render.RenderRequest

/**
 * Base of the layers that draw a sprite of their settings (a sticker, a text design) into the
 * image with GL, and its frame and guides onto the preview's canvas. The touches of a gesture on
 * the layer move, scale and turn the sprite ([onTransform]); a tap is tested against the sprite
 * ([onSingleTap]).
 */
abstract class LayerRenderer(stateHandler: StateHandler, private val layerSettings: AbsLayerSettings) : GlRenderLayer(stateHandler) {

  protected val uiDensity: Float = displayDensity

  /**
   * Sets up the GL resources.
   *
   * @return true if the setup is finished, otherwise it is tried again on the next rendering
   */
  protected abstract fun initResources(): Boolean

  /**
   * Draws the sprite into the target that shows the [requested] region.
   */
  protected abstract fun drawSprite(requested: RenderRequest)

  /**
   * The GL context was made anew: the resources are set up again.
   */
  protected open fun onReset() {}

  /**
   * The rect of the image the sprite is placed in.
   */
  protected open fun setBounds(rect: Rect) {}

  protected open fun onTransform(event: TouchEvent) {}

  /**
   * @return true if the tap hit the sprite
   */
  protected open fun onSingleTap(event: TouchEvent): Boolean = false

  /**
   * Whether the sprite needs a frame buffer of its own; the layers are drawn straight into the
   * image.
   */
  protected open fun needsOffscreen(): Boolean = false

  /**
   * The transformation of the image onto the screen changed.
   */
  open fun onShowStateChanged(showState: EditorShowState) {
    bindShowState(showState)
    requestRender()
  }

  private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
  private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }

  /**
   * Whether the video's time (that of the frame the chain renders, on the whole video's timeline)
   * lies within the sprite's start and end; a photo's sprites keep the whole range.
   */
  protected fun isInTimeRange(): Boolean {
    val sprite = layerSettings as? SpriteLayerSettings ?: return true
    val time = videoState.playbackTime + trimSettings.clampedStartTime
    return time >= sprite.startTimeInNano && time < sprite.getEndTimeInNano()
  }

  override fun shouldRender(): Boolean = isInTimeRange()

  override fun onSetup(): Boolean = initResources()

  override fun onDraw(currentEvent: RenderRequest) {
    drawSprite(currentEvent)
  }

  override fun onFrameBufferRebound() {
    onReset()
  }

  fun requestRender() {
    requestUpdate()
  }

  /**
   * Maps the image to the screen.
   */
  protected fun currentTransformation(): TransformMatrix = state

  protected fun editorShowState(): EditorShowState = showState

  /**
   * True where no preview shows the image (an export): the sprite is loaded before it is drawn.
   */
  protected fun isSyncRendering(): Boolean = hasNoSource

  /**
   * The sprite could not be drawn completely this time.
   */
  protected fun markIncomplete() {
    cancelRender()
  }

  /**
   * Whether the layer draws its frame and guides on the preview's canvas.
   */
  protected fun setDrawsUi(drawsUi: Boolean) {
    setVisible(drawsUi)
  }

  override fun isSelectable(): Boolean = true

  override fun setLayerRect(layerArea: Rect) {
    setBounds(layerArea)
  }

  /**
   * Each step of a gesture on the selected layer; a locked layer stays where it is.
   */
  override fun onTouchDown(event: TouchEvent) {
    if (layerSettings.selected && !layerSettings.layerList.isLayerLocked(layerSettings)) {
      onTransform(event)
    }
  }

  /**
   * A tap: whether it hit the sprite.
   */
  override fun onTouchEvent(event: TouchEvent): Boolean = onSingleTap(event)
}
