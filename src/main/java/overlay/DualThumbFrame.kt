/*
 * Adds two bitmap thumbs to a corner frame, one centred above the content and one, turned 180°,
 * centred below it. The thumbs stay hidden and ignore touches until selected is set. Layout places
 * them using the size last passed to setSize.
 */
package overlay

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.annotation.DrawableRes
import kotlin.math.max

/**
 * Adds two thumbs to the CornerFrame
 */
class DualThumbFrame(@DrawableRes drawableRes: Int) : CornerFrame() {
  var selected: Boolean = false
    set(value) {
      // Visibility and interactivity change only on a real toggle. The thumbs start hidden because
      // selected is still false when they are created.
      if (field != value) {
        for (thumb in thumbs) {
          thumb.setVisible(value)
          thumb.interactive = value
        }
      }
      field = value
    }

  private val thumbs = addElements(MutableList(2) {
    BitmapThumb(
      alignment = BitmapThumb.Alignment.CENTER,
      resourceId = drawableRes
    ).apply {
      this@DualThumbFrame.setWidth(edgeWidth * this@DualThumbFrame.getUiDensity())
      interactive = selected
      setVisible(selected)
    }
  }, getDefaultLayer())

  var thumbRatio = 0f

  private var lastWidth = 0f
  private var lastHeight = 0f

  init {
    // Padding grows by edgeWidth dp, which is 56 px at density 2.
    setPadding(getPadding() + edgeWidth * getUiDensity())
    thumbs[0].pointerId = thumbColor
    thumbs[1].pointerId = thumbColor
    thumbRatio = 0.1f
  }

  override fun setSize(w: Float, h: Float) {
    lastWidth = w
    lastHeight = h
    super.setSize(w, h)
  }

  /**
   * Tints the thumbs in the given colour, e.g. the colour of an inverted design's box.
   */
  fun setThumbColor(color: Int) {
    for (thumb in thumbs) {
      // SRC_IN paints the colour over the thumb's opaque pixels while keeping its alpha shape.
      thumb.getPaint().colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
  }

  fun resetColor() {
    for (thumb in thumbs) {
      thumb.getPaint().colorFilter = null
    }
  }

  override fun onLayout(contentWidth: Float, contentHeight: Float) {
    super.onLayout(contentWidth, contentHeight)

    // The offset is the larger side times thumbRatio but never less than the padding. A 400 × 300
    // size with a ratio of 0.1 gives 40, raised to the padding if the padding is larger.
    val offsetX = (max(lastWidth, lastHeight) * thumbRatio).coerceAtLeast(getPadding())

    thumbs[0].also {
      it.setX(contentWidth / 2)
      it.setY(0f - offsetX)
    }
    thumbs[1].also {
      it.setX(contentWidth / 2)
      it.setY(contentHeight + offsetX)
      it.setRotation(180f)
    }
  }

  companion object {
    @JvmField
    var edgeWidth = 28f
    val thumbColor = FrameBase.nextPointerId()
  }
}
