package ly.img.android.pesdk.utils

import android.graphics.Rect

/**
 * A rect as the frame of relative coordinates: a point of the rect is 0 to 1 on each axis, and a
 * size is a part of the rect's longer side.
 */
class RelativeContext(rect: Rect) {
    private val left = rect.left.toFloat()
    private val top = rect.top.toFloat()
    private val width = rect.width().toFloat()
    private val height = rect.height().toFloat()

    /**
     * The relative coordinates of [point], which is given in the coordinates of the rect.
     *
     * @return a new array
     */
    fun toRelativePosition(point: FloatArray): FloatArray = floatArrayOf((point[0] - left) / width, (point[1] - top) / height)

    /**
     * The length, in the units of the rect, of a [relative] size.
     */
    fun toAbsoluteSize(relative: Float): Float = relative * maxOf(width, height)
}
