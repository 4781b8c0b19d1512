package ly.img.android.pesdk.utils

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Geometry of touch gestures: distances, angles and snapping of a value to the nearest of some
 * snap points.
 */
object GestureUtils {
    /**
     * The distance between two points.
     */
    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float = hypot(x2 - x1, y2 - y1)

    /**
     * The angle in degrees of the direction from the second point to the first.
     */
    @JvmStatic
    fun angle(x1: Float, y1: Float, x2: Float, y2: Float): Float = Math.toDegrees(atan2((y1 - y2).toDouble(), (x1 - x2).toDouble())).toFloat()

    /**
     * The angle in degrees that an arc of [length] spans on a circle of [radius].
     */
    @JvmStatic
    fun arcAngle(radius: Float, length: Float): Float = Math.toDegrees(length.toDouble() / radius.toDouble()).toFloat()

    /**
     * The snap point nearest to [value] if it is at most [threshold] away, else [value];
     * [snapped] (its first element) tells which. [sorted] points are searched by halving.
     */
    @JvmStatic
    fun snap(value: Float, points: FloatArray, threshold: Float, sorted: Boolean, snapped: BooleanArray): Float {
        val index = nearest(value, points, sorted)
        val hit = index >= 0 && abs(points[index] - value) <= threshold
        snapped[0] = hit
        return if (hit) points[index] else value
    }

    @JvmStatic
    fun snap(value: Float, points: FloatArray, threshold: Float, sorted: Boolean): Float = snap(value, points, threshold, sorted, BooleanArray(1))

    /**
     * Same as [snap], for a preview of the snap.
     */
    @JvmStatic
    fun previewSnap(value: Float, points: FloatArray, threshold: Float, sorted: Boolean): Float = snap(value, points, threshold, sorted)

    private fun nearest(value: Float, points: FloatArray, sorted: Boolean): Int {
        if (points.isEmpty()) return -1
        if (sorted) {
            val found = points.binarySearch(value)
            if (found >= 0) return found
            val insertion = -found - 1
            return when {
                insertion == 0 -> 0
                insertion == points.size -> points.size - 1
                value - points[insertion - 1] <= points[insertion] - value -> insertion - 1
                else -> insertion
            }
        }
        var best = 0
        for (i in points.indices) {
            if (abs(points[i] - value) < abs(points[best] - value)) best = i
        }
        return best
    }
}
