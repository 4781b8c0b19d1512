/*
 * Base for touchable frame parts: a touch counts only if the element is interactive and the
 * distance from distanceTo, scaled by the element's transform, is within hitMargin dp.
 */
package overlay

import ly.img.android.pesdk.utils.TransformedVector

abstract class EdgeElement : ElementBase() {
  var pointerId = -1
  var interactive = false

  open fun contains(vectorPos: TransformedVector): Boolean = interactive && isWithinReach(vectorPos)

  abstract fun distanceTo(vectorPos: TransformedVector): Float

  open fun mappedDistance(vectorPos: TransformedVector): Float {
    // Non-interactive elements report Float.MAX_VALUE, so they are never within reach.
    return if (interactive)
      getTransformation().mapRadius(distanceTo(vectorPos))
    else
      Float.MAX_VALUE
  }

  open fun isWithinReach(vectorPos: TransformedVector): Boolean {
    return hitMargin * getUiDensity() >= mappedDistance(vectorPos)
  }

  companion object {
    @JvmField
    var hitMargin = 20f
  }
}
