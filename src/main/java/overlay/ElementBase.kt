package overlay

import android.graphics.Canvas
import android.graphics.Paint
import core.AppContext
import geometry.MultiRect
import geometry.TransformMatrix

/**
 * One element of a [FrameBase]: placed at x, y of the frame's content by its [getOrigin] (a point
 * given as a share of its size), turned around its [getPivot] (a share of its size from the
 * origin), and drawn in its own coordinates by [onDraw].
 */
abstract class ElementBase {
  private var x = 0f
  private var y = 0f
  private var width = 0f
  private var height = 0f
  private var rotation = 0f
  private var visible = true
  private val origin = floatArrayOf(0f, 0f)
  private val pivot = floatArrayOf(0f, 0f)
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

  /**
   * Maps the coordinates of the parent (the frame's content) to the screen.
   */
  internal val parentTransformation: TransformMatrix = TransformMatrix.permanent()

  fun getUiDensity(): Float = AppContext.getAppResource().displayMetrics.density

  fun getPaint(): Paint = paint

  fun getOrigin(): FloatArray = origin

  fun getPivot(): FloatArray = pivot

  fun setX(x: Float) {
    this.x = x
  }

  fun setY(y: Float) {
    this.y = y
  }

  protected open fun getWidth(): Float = width

  protected open fun setWidth(v: Float) {
    width = v
  }

  protected open fun getHeight(): Float = height

  protected open fun setHeight(v: Float) {
    height = v
  }

  open fun getRotation(): Float = rotation

  open fun setRotation(rotation: Float) {
    this.rotation = rotation
  }

  open fun setVisible(visible: Boolean) {
    this.visible = visible
  }

  fun isVisible(): Boolean = visible

  abstract fun getElementColor(): Int

  protected abstract fun onDraw(canvas: Canvas)

  /**
   * Maps the element's own coordinates to those of its parent.
   */
  protected fun obtainLocalTransformation(): TransformMatrix {
    val matrix = TransformMatrix.obtain()
    matrix.setTranslate(-origin[0] * getWidth(), -origin[1] * getHeight())
    matrix.postRotate(getRotation(), pivot[0] * getWidth(), pivot[1] * getHeight())
    matrix.postTranslate(x, y)
    return matrix
  }

  /**
   * Maps the element's own coordinates to the screen.
   */
  fun getTransformation(): TransformMatrix = obtainLocalTransformation().also { it.postConcat(parentTransformation) }

  fun getInverseTransformation(): TransformMatrix {
    val transformation = getTransformation()
    return transformation.obtainInverted().also { transformation.recycle() }
  }

  /**
   * The bounds of the element in the coordinates of its parent.
   */
  fun obtainBounds(): MultiRect {
    val bounds = MultiRect.obtainWithBounds(0f, 0f, getWidth(), getHeight())
    val matrix = obtainLocalTransformation()
    matrix.mapRect(bounds)
    matrix.recycle()
    return bounds
  }

  open fun draw(canvas: Canvas) {
    if (visible) {
      val matrix = getTransformation()
      canvas.save()
      canvas.concat(matrix)
      onDraw(canvas)
      canvas.restore()
      matrix.recycle()
    }
  }
}
