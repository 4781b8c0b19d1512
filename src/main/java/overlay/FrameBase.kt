package overlay

import android.graphics.Canvas
import geometry.TransformMatrix
import ly.img.android.pesdk.utils.TransformedVector
import java.util.concurrent.atomic.AtomicInteger

/**
 * A frame drawn around a sprite on the screen, made of elements laid out over its content (the
 * sprite's size on the screen, at least the minimum size) by [onLayout]. The frame is placed in the
 * sprite's coordinates: [setTransformation] maps them to the screen, and [setPosition],
 * [setRotation] and [setSize] give the sprite's centre, angle and size.
 */
abstract class FrameBase : ElementBase() {
  private val layers = ArrayList<ArrayList<EdgeElement>>()
  private val transformation = TransformMatrix.permanent()
  private var positionX = 0f
  private var positionY = 0f
  private var spriteWidth = 0f
  private var spriteHeight = 0f
  private var minWidth = 0f
  private var minHeight = 0f
  private var padding = 0f
  private var contentWidth = 0f
  private var contentHeight = 0f

  fun getDefaultLayer(): Int = 0

  fun <T : EdgeElement> addElement(element: T, layer: Int): T {
    while (layers.size <= layer) layers.add(ArrayList())
    layers[layer].add(element)
    return element
  }

  fun <T : EdgeElement> addElements(elements: List<T>, layer: Int): List<T> {
    elements.forEach { addElement(it, layer) }
    return elements
  }

  fun setMinWidth(minWidth: Float) {
    this.minWidth = minWidth
  }

  fun setMinHeight(minHeight: Float) {
    this.minHeight = minHeight
  }

  fun getPadding(): Float = padding

  fun setPadding(padding: Float) {
    this.padding = padding
  }

  fun setTransformation(matrix: TransformMatrix) {
    transformation.set(matrix)
  }

  fun setPosition(x: Float, y: Float) {
    positionX = x
    positionY = y
  }

  open fun setSize(w: Float, h: Float) {
    spriteWidth = w
    spriteHeight = h
  }

  /**
   * Places the elements in the content, which is [contentWidth] x [contentHeight] on the screen.
   */
  protected abstract fun onLayout(contentWidth: Float, contentHeight: Float)

  open fun getTotalWidth(): Float = contentWidth + padding * 2

  open fun getTotalHeight(): Float = contentHeight + padding * 2

  /**
   * Lays the frame out for the current placement: the content takes the sprite's size on the
   * screen, and the frame stands centred on the sprite's centre at its angle.
   */
  private fun layout() {
    val scale = transformation.mapRadius(1f)
    contentWidth = (spriteWidth * scale).coerceAtLeast(minWidth)
    contentHeight = (spriteHeight * scale).coerceAtLeast(minHeight)
    setWidth(getTotalWidth())
    setHeight(getTotalHeight())
    val center = floatArrayOf(positionX, positionY)
    transformation.mapPoints(center)
    setX(center[0])
    setY(center[1])
    onLayout(contentWidth, contentHeight)
    val frameMatrix = obtainLocalTransformation()
    frameMatrix.preTranslate((getTotalWidth() - contentWidth) / 2, (getTotalHeight() - contentHeight) / 2)
    for (layer in layers) {
      for (element in layer) {
        element.parentTransformation.set(frameMatrix)
      }
    }
    frameMatrix.recycle()
  }

  override fun draw(canvas: Canvas) {
    layout()
    for (layer in layers) {
      for (element in layer) {
        element.draw(canvas)
      }
    }
  }

  override fun onDraw(canvas: Canvas) {}

  override fun getElementColor(): Int = getPaint().color

  /**
   * The interactive element nearest to the screen point that is within its reach, or null.
   */
  fun findElementAt(point: FloatArray): EdgeElement? {
    layout()
    val vector = TransformedVector.obtain()
    vector.setSource(point[0], point[1])
    var found: EdgeElement? = null
    var foundDistance = Float.MAX_VALUE
    for (layer in layers) {
      for (element in layer) {
        if (element.isVisible() && element.contains(vector)) {
          val distance = element.mappedDistance(vector)
          if (distance < foundDistance) {
            found = element
            foundDistance = distance
          }
        }
      }
    }
    vector.recycle()
    return found
  }

  companion object {
    private val pointerIds = AtomicInteger(0)

    /**
     * A new id for the elements that one pointer drags together.
     */
    @JvmStatic
    fun nextPointerId(): Int = pointerIds.incrementAndGet()
  }
}
