/*
 * Draws one L-shaped corner of a frame as a stroked path. Every bracket builds the same top-left
 * L, and getRotation adds a quarter turn per corner so one shape serves all four corners. Its size
 * comes from the shared length and thickness in dp, not from setWidth or setHeight, which throw.
 */
package overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import androidx.core.content.res.ResourcesCompat
import app.editor.brush.CropOverlayLayer
import core.AppContext
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.GestureUtils

/**
 * Corner for [FrameBase]
 */

class CornerBracket(private val corner: Corner) : EdgeElement() {
  private val path = Path()

  init {
    interactive = true
    getPaint().also {
      it.color = color
      it.style = Paint.Style.STROKE
      // Stroke width is multiplied by the UI density, so it grows with the screen density.
      it.strokeWidth = getUiDensity() * CropOverlayLayer.cornerStrokeFactor
    }
    // The path goes from (0, height) up to the origin and across to (width, 0). At density 2 each
    // arm is 14 × 2 = 28 px. It is built once, from the sizes at construction time.
    path.moveTo(0f, getHeight())
    path.lineTo(0f, 0f)
    path.lineTo(getWidth(), 0f)
  }

  override fun onDraw(canvas: Canvas) {
    canvas.drawPath(path, getPaint())
  }

  override fun setHeight(v: Float) {
    throw RuntimeException("Set height is not supported, change EdgeUIElement.EDGE_HEIGHT_IN_DP instead.")
  }

  override fun setWidth(v: Float) {
    throw RuntimeException("Set width is not supported, change EdgeUIElement.EDGE_WIDTH_IN_DP instead.")
  }

  override fun getElementColor(): Int {
    return getPaint().color
  }

  override fun getWidth(): Float {
    return length * getUiDensity()
  }

  override fun getHeight(): Float {
    return thickness * getUiDensity()
  }

  override fun distanceTo(vectorPos: TransformedVector): Float {
    val mapPoint = floatArrayOf(vectorPos.getSourceX(), vectorPos.getSourceY())
    getInverseTransformation().apply { mapPoints(mapPoint) }.recycle()
    val distance = GestureUtils.distance(0f, 0f, mapPoint[0], mapPoint[1])
    return distance
  }

  /**
   * The corner's turn is added on top of the base rotation; for example, a base of 30° on
   * BOTTOM_RIGHT gives 210°.
   */
  override fun getRotation(): Float {
    return super.getRotation() +
        when (corner) {
          Corner.TOP_LEFT -> 0
          Corner.TOP_RIGHT -> 90
          Corner.BOTTOM_RIGHT -> 180
          Corner.BOTTOM_LEFT -> 270
        }

  }

  enum class Corner {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
  }

  companion object {
    @JvmField
    var length = 14f
    @JvmField
    var thickness = 14f
    @JvmField
    var color = ResourcesCompat.getColor(AppContext.getAppResource(), R.color.imgly_sticker_frame_corner, AppContext.get().theme)
  }
}
