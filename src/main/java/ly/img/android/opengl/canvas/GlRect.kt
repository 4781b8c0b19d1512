package ly.img.android.opengl.canvas

import android.graphics.RectF

/**
 * A quad that covers a rect of a region; the whole target until [setShape] is called.
 */
class GlRect : GlCanvas(DEFAULT_SHAPE) {

    /**
     * Places the quad on [rect], given in the coordinates of [region], which is the whole target.
     * [region]'s top maps to GL y = -1, the first row of a frame buffer texture; a region with top
     * and bottom swapped puts its top at the top of the screen.
     */
    fun setShape(rect: RectF, region: RectF) {
        val left = (rect.left - region.left) / (region.right - region.left) * 2f - 1f
        val right = (rect.right - region.left) / (region.right - region.left) * 2f - 1f
        val top = (rect.top - region.top) / (region.bottom - region.top) * 2f - 1f
        val bottom = (rect.bottom - region.top) / (region.bottom - region.top) * 2f - 1f
        setVertices(
            floatArrayOf(left, top, right, top, left, bottom, right, bottom),
            floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
        )
    }
}
