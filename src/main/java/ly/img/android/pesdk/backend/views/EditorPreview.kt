package ly.img.android.pesdk.backend.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import ly.img.android.pesdk.backend.layer.base.LayerBehavior
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.utils.TouchEvent

class EditorPreview(
  context: Context,
  attrs: AttributeSet?
) : PreviewView(context, attrs) {

  // Where and when the gesture began, and when the last tap hit the layer
  private var downX = 0f
  private var downY = 0f
  private var downTime = 0L
  private var lastTapTime = 0L

  fun zoomIn() {
    showState.zoomIn()
  }

  fun zoomOut() {
    showState.zoomOut()
  }

  fun resetZoom() {
    showState.resetZoom()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)

    // Screen coordinates, so the bounds follow where the view sits on screen.
    val currentXY = IntArray(2)
    getLocationOnScreen(currentXY)

    showState.setScreenSize(currentXY[0],
        currentXY[1],
        w,
        h)

    // Runs after the new bounds are set so the refresh uses them.
    showState.refreshCropRect()
  }

  /**
   * Draws the canvas layers (e.g. the crop overlay) over the image.
   */
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (willDrawUi) {
      val layers = stateHandler.getStateModel(LayerListSettings::class.java).layers
      synchronized(layers) {
        layers.forEach { (it.layerOrNull as? LayerView)?.let { layer -> if (layer.isVisible) layer.onDraw(canvas) } }
      }
    }
  }

  /**
   * Hands the touches to the selected layer; its event is in the coordinates of the image, its
   * screen event in those of this view. The start and the end of a touch are announced.
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    val layerList = stateHandler.getStateModel(LayerListSettings::class.java)
    val layer = layerList.currentLayer?.layer
    if (layer != null && !layer.isTouchable) {
      return super.onTouchEvent(event)
    }
    val imageToView = showState.combinedTransform
    val viewToImage = imageToView.obtainInverted()
    imageToView.recycle()
    val touchEvent = TouchEvent.obtain(event, viewToImage)
    viewToImage.recycle()
    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
      if (layer != null) showState.onLayerTouchStart()
      downX = event.x
      downY = event.y
      downTime = event.eventTime
    }
    layer?.onTouchDown(touchEvent)
    if (touchEvent.isRelease()) {
      if (layer != null) showState.onLayerTouchEnd()
      if (event.actionMasked == MotionEvent.ACTION_UP) {
        dispatchTap(layerList, layer, touchEvent, event)
      }
    }
    touchEvent.recycle()
    return true
  }

  /**
   * A short touch that did not move is a tap: the layer tells whether it hit it; a second hit
   * soon after the first is a double tap. A tap that misses the selected layer (or hits while
   * none is selected) selects the topmost selectable layer that it hits, unless the selected
   * layer is one that is not selected by a tap (a tool's layer, such as the crop overlay).
   */
  private fun dispatchTap(layerList: LayerListSettings, layer: LayerBehavior?, touchEvent: TouchEvent, event: MotionEvent) {
    val slop = ViewConfiguration.get(context).scaledTouchSlop
    if (Math.hypot((event.x - downX).toDouble(), (event.y - downY).toDouble()) > slop ||
      event.eventTime - downTime > ViewConfiguration.getLongPressTimeout()
    ) {
      return
    }
    if (layer != null && layer.onTouchEvent(touchEvent)) {
      if (event.eventTime - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
        lastTapTime = 0L
        showState.onLayerDoubleTapped()
      } else {
        lastTapTime = event.eventTime
      }
    } else if (layer == null || layer.isSelectable) {
      val layers = layerList.layers
      val hit = synchronized(layers) {
        layers.lastOrNull { it.layerOrNull?.let { other -> other !== layer && other.isSelectable && other.onTouchEvent(touchEvent) } == true }
      }
      hit?.let { layerList.setCurrentLayer(it) }
    }
  }
}
