/*
 * Draws a drawable resource as a bitmap handle that can be grabbed by touch. The element takes its
 * size from the bitmap's pixel dimensions and its origin from the chosen alignment. Hit distance
 * is the gap between the touch point, mapped into the element's own space, and that origin point.
 */
package overlay

import android.graphics.Canvas
import android.graphics.Color
import androidx.annotation.DrawableRes
import core.AppContext
import geometry.MultiRect
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.GestureUtils

class BitmapThumb(private val alignment: Alignment, @DrawableRes resourceId: Int) : EdgeElement() {
  private val bitmap = BitmapUtils.drawableToBitmap(AppContext.getAppResource(), resourceId)

  init {
    // CENTER puts the origin at the bitmap's middle (0.5, 0.5); BOTTOM puts it at the bottom
    // centre (0.5, 1).
    when (alignment) {
      Alignment.CENTER -> {
        val origin = getOrigin()
        origin[0] = 0.5f
        origin[1] = 0.5f
      }
      Alignment.BOTTOM -> {
        val origin = getOrigin()
        origin[0] = 0.5f
        origin[1] = 1f
      }
    }
    setWidth(bitmap.width.toFloat())
    setHeight(bitmap.height.toFloat())
    interactive = true
  }

  override fun onDraw(canvas: Canvas) {
    val bitmapBounds = MultiRect.obtainWithIntBounds(0, 0, bitmap.width, bitmap.height)
    canvas.drawBitmap(bitmap, null, bitmapBounds, getPaint())
    bitmapBounds.recycle()
  }

  override fun distanceTo(vectorPos: TransformedVector): Float {
    val mapPoint = floatArrayOf(vectorPos.getSourceX(), vectorPos.getSourceY())
    // The inverse transform turns screen coordinates into local ones, and the matrix is recycled
    // right after mapping.
    getInverseTransformation().apply { mapPoints(mapPoint) }.recycle()
    val distance = GestureUtils.distance(0f, 0f, mapPoint[0], mapPoint[1])
    return distance
  }

  override fun getElementColor(): Int {
    return defaultColor
  }

  enum class Alignment {
    CENTER,
    BOTTOM
  }

  companion object {
    @JvmField
    var defaultColor = Color.WHITE
  }
}
