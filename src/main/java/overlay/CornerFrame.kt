/*
 * Builds a frame out of four corner brackets joined by four thin lines. Construction adds all of
 * them to the default layer and fixes a minimum size. Each onLayout moves three brackets to the
 * content corners and stretches each line between the inner ends of two neighbouring brackets,
 * leaving a margin gap at both ends. The subclasses shown call super.onLayout first and place
 * their own extras afterwards.
 */
package overlay

/**
 * Base Frame compose of 4 corners
 */
open class CornerFrame : FrameBase() {

  private val topLeft: EdgeElement
  private val topRight: EdgeElement
  private val bottomLeft: EdgeElement
  private val bottomRight: EdgeElement

  private val corners: List<EdgeLine>

  init {
    // Each bracket gets its own pointer id, taken once per class from FrameBase.nextPointerId, so
    // all CornerFrame instances share these four ids.
    topLeft = addElement(CornerBracket(CornerBracket.Corner.TOP_LEFT).apply { pointerId = topLeftColor }, getDefaultLayer())
    topRight = addElement(CornerBracket(CornerBracket.Corner.TOP_RIGHT).apply { pointerId = topRightColor }, getDefaultLayer())
    bottomLeft = addElement(CornerBracket(CornerBracket.Corner.BOTTOM_LEFT).apply { pointerId = bottomLeftColor }, getDefaultLayer())
    bottomRight = addElement(CornerBracket(CornerBracket.Corner.BOTTOM_RIGHT).apply { pointerId = bottomRightColor }, getDefaultLayer())

    // Create the Corner EdgeLine
    corners = addElements(MutableList(4) {
      EdgeLine(width = strokeWidth)
    }, getDefaultLayer())

    // The minimum size leaves room for two brackets plus two margins: (14 × 2 + 5 × 2) × density,
    // which is 76 px at density 2.
    setMinWidth((CornerBracket.length * 2 + margin * 2) * getUiDensity())
    setMinHeight((CornerBracket.thickness * 2 + margin * 2) * getUiDensity())

    getOrigin()[0] = 0.5f
    getOrigin()[1] = 0.5f
  }

  override fun onLayout(contentWidth: Float, contentHeight: Float) {
    // The top-left bracket keeps its position, and the other three go to the remaining content
    // corners.
    topRight.apply { setX(contentWidth); setY(0f) }
    bottomRight.apply { setX(contentWidth); setY(contentHeight) }
    bottomLeft.apply { setX(0f); setY(contentHeight) }

    val topLeftBounds = topLeft.obtainBounds()
    val topRightBounds = topRight.obtainBounds()
    // The top line starts margin dp right of the top-left bracket and ends margin dp left of the
    // top-right one, a 10 px gap on each side at density 2. Each bounds object is recycled once it
    // has been read.
    corners[0].placeOnEdge(
      topLeftBounds.right + getUiDensity() * margin,
      topLeftBounds.top,
      topRightBounds.left - getUiDensity() * margin,
      topRightBounds.top,
      EdgeLine.Anchor.TOP
    )
    topLeftBounds.recycle()
    topRightBounds.recycle()

    val bottomLeftBounds = bottomLeft.obtainBounds()
    val bottomRightBounds = bottomRight.obtainBounds()
    corners[1].placeOnEdge(
      bottomLeftBounds.right + getUiDensity() * margin,
      bottomLeftBounds.bottom,
      bottomRightBounds.left - getUiDensity() * margin,
      bottomRightBounds.bottom,
      EdgeLine.Anchor.TOP
    )
    bottomLeftBounds.recycle()
    bottomRightBounds.recycle()

    val leftTopBounds = topLeft.obtainBounds()
    val leftBottomBounds = bottomLeft.obtainBounds()
    corners[2].placeOnEdge(
      leftTopBounds.left,
      leftTopBounds.bottom + getUiDensity() * margin,
      leftBottomBounds.left,
      leftBottomBounds.top - getUiDensity() * margin,
      EdgeLine.Anchor.TOP
    )
    leftTopBounds.recycle()
    leftBottomBounds.recycle()

    val rightTopBounds = topRight.obtainBounds()
    val rightBottomBounds = bottomRight.obtainBounds()
    // The right line runs from the bottom bracket up to the top one, the opposite direction to the
    // left line.
    corners[3].placeOnEdge(
      rightBottomBounds.right,
      rightBottomBounds.top - getUiDensity() * margin,
      rightTopBounds.right,
      rightTopBounds.bottom + margin * getUiDensity(),
      EdgeLine.Anchor.TOP
    )
    rightTopBounds.recycle()
    rightBottomBounds.recycle()
  }

  /**
   * The total size adds cornerLength dp on both sides, for example 8 × 2 × 2 = 32 px extra at
   * density 2.
   */
  override fun getTotalWidth() = super.getTotalWidth() + cornerLength * getUiDensity() * 2

  override fun getTotalHeight() = super.getTotalHeight() + cornerLength * getUiDensity() * 2

  companion object {
    private val cornerLength = 8f
    private val margin = 5f
    val strokeWidth = 2f
    private val topLeftColor = FrameBase.nextPointerId()
    private val topRightColor = FrameBase.nextPointerId()
    private val bottomLeftColor = FrameBase.nextPointerId()
    private val bottomRightColor = FrameBase.nextPointerId()
  }
}
