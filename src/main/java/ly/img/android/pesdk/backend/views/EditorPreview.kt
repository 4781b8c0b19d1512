package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet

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

}
