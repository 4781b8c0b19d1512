/*
 * Adds a short vertical line on the left and right of a corner frame, each edgeWidth dp long and
 * twice the corner stroke width thick, centred on the content height. Both lines share one pointer
 * id.
 */
package overlay

/**
 * Extend the CornerFrame into a Frame with left and right edges
 */
class SideEdgesFrame : CornerFrame() {
  private val edges = addElements(MutableList(2) {
    EdgeLine(
      color = CornerBracket.color,
      width = strokeWidth * 2
    ).apply {
      setWidth(edgeWidth  * this@SideEdgesFrame.getUiDensity())
      interactive = true
      setVisible(true)
      this@SideEdgesFrame.getOrigin()[0] = 0.5f
      this@SideEdgesFrame.getOrigin()[1] = 0.5f
      setRotation(90f)
    }
  }, getDefaultLayer())

  init {
    setPadding(getPadding() + edgeWidth * getUiDensity())
    edges[0].pointerId = edgeColor
    edges[1].pointerId = edgeColor
  }

  override fun onLayout(contentWidth: Float, contentHeight: Float) {
    super.onLayout(contentWidth, contentHeight)
    edges[0].apply {
      setX(CornerFrame.strokeWidth / 2)
      // Starting half a line length above the middle centres the line, once turned 90°, on the
      // content height.
      setY(contentHeight / 2 - getWidth() / 2)
    }
    edges[1].apply {
      setX(CornerFrame.strokeWidth / 2 + contentWidth)
      setY(contentHeight / 2 - getWidth() / 2)
    }
  }

  companion object {
    @JvmField
    var edgeWidth = 28f
    @JvmField
    val edgeColor = FrameBase.nextPointerId()
  }
}
