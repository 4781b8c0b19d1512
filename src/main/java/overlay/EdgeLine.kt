/*
 * Draws a stroked line that starts at its own origin and runs along its local x-axis for its
 * width. placeOnEdge turns two end points into a position, length and rotation. distanceTo
 * measures touches in the line's local space against a band that is padded to a minimum hit
 * length.
 */
package overlay

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import app.editor.brush.CropOverlayLayer
import core.AppContext
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.GestureUtils
import kotlin.math.abs
import kotlin.math.max

/**
 * Straight line element used for the edges of a frame
 */

class EdgeLine(
  @ColorInt val color: Int = ResourcesCompat.getColor(AppContext.getAppResource(), R.color.imgly_sticker_frame_line, AppContext.get().theme),
  width: Float = CropOverlayLayer.cornerStrokeFactor
) : EdgeElement() {

  private val defaultColor = color

  init {
    getPivot().also {
      // A pivot at (0, 0) makes rotation turn the line around its start point.
      it[0] = 0f
      it[1] = 0f
    }
    setHeight(width * getUiDensity())
    getPaint().also {
      it.color = color
      it.style = Paint.Style.STROKE
      it.strokeWidth = width * getUiDensity()
    }
  }

  override fun onDraw(canvas: Canvas) {
    // The paint colour is reset to color on every draw, so colour changes made to the paint
    // elsewhere do not show.
    canvas.drawLine(0f, 0f, getWidth(), 0f, getPaint().apply {
      color = this@EdgeLine.color
    })
  }

  public override fun setWidth(width: Float) {
    super.setWidth(width)
  }

  override fun getElementColor(): Int = defaultColor

  /**
   * Places the line from point A to point B, shifted vertically by the anchor.
   */
  fun placeOnEdge(xA: Float, yA: Float, xB: Float, yB: Float, anchor: Anchor) {

    setX(xA)
    setY(
      when (anchor) {
        Anchor.TOP -> 0f
        Anchor.CENTER -> getHeight() / 2f
        Anchor.BOTTOM -> getHeight()
      } + yA
    )

    getPivot()[1] = when (anchor) {
      Anchor.TOP -> 0f
      Anchor.CENTER -> 0.5f
      Anchor.BOTTOM -> 1f
    }

    // Length is the straight distance between the points; for example, (0, 0) to (30, 40) gives
    // 50.
    setWidth(GestureUtils.distance(xA, yA, xB, yB))

    setRotation(GestureUtils.angle(xA, yA, xB, yB) + 180f)
  }

  public override fun getWidth(): Float {
    return super.getWidth()
  }

  override fun distanceTo(vectorPos: TransformedVector): Float {
    val mapPoint = floatArrayOf(vectorPos.getSourceX(), vectorPos.getSourceY())
    getInverseTransformation().apply { mapPoints(mapPoint) }.recycle()

    // Short lines get extra reach at both ends. With hitMargin 20, density 2 and width 30,
    // areaWidth is 10, so local x from −10 to 40 counts.
    val areaWidth = max(0f, hitMargin * getUiDensity() - getWidth())

    val horizontalMatch = -areaWidth <= mapPoint[0] &&
        mapPoint[0] <= areaWidth + getWidth()

    // Inside the band from y 0 to the height the distance is 0; outside it is the gap to the band,
    // so height 4 and y 10 give 6.
    val distance = if (!horizontalMatch) {
      Float.MAX_VALUE
    } else max(abs(getHeight() / 2 - mapPoint[1]) - getHeight() / 2, 0f)

    return distance
  }

  /**
   * Enum for anchors with in the line
   */
  enum class Anchor {
    TOP,
    CENTER,
    BOTTOM
  }
}
