package ly.img.android.pesdk.utils

import kotlin.math.hypot

/**
 * Distances of a gesture to a point.
 */
object TransformDiffUtils {
    /**
     * How much farther the first finger is from the point (x, y) now than at the gesture's
     * checkpoint; negative when it came closer.
     */
    @JvmStatic
    fun distanceDelta(diff: TouchEvent.TransformDiff, x: Float, y: Float): Float =
        hypot(diff.currentX - x, diff.currentY - y) - hypot(diff.startX - x, diff.startY - y)
}
