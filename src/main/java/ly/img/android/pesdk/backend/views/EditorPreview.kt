package ly.img.android.pesdk.backend.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.utils.TouchEvent

class EditorPreview(
  context: Context,
  attrs: AttributeSet?
) : PreviewView(context, attrs) {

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
    val layer = stateHandler.getStateModel(LayerListSettings::class.java).currentLayer?.layer
    if (layer == null || !layer.isTouchable) {
      return super.onTouchEvent(event)
    }
    val imageToView = showState.combinedTransform
    val viewToImage = imageToView.obtainInverted()
    imageToView.recycle()
    val touchEvent = TouchEvent.obtain(event, viewToImage)
    viewToImage.recycle()
    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
      showState.onLayerTouchStart()
    }
    layer.onTouchDown(touchEvent)
    if (touchEvent.isRelease()) {
      showState.onLayerTouchEnd()
    }
    touchEvent.recycle()
    return true
  }

}
