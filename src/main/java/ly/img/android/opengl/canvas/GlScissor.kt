package ly.img.android.opengl.canvas

import android.graphics.RectF
import android.opengl.GLES20

/**
 * A GL scissor: while it is on ([enable]), GL draws only inside its box. The box is a rect of a region
 * that is the whole target ([set]); without one it is the whole target. Like [GlRect], the region's
 * top is the first row of the target.
 */
class GlScissor {
    private var box: RectF? = null
    private var region: RectF? = null
    private val viewport = IntArray(4)
    private val maxSize = IntArray(2)

    /**
     * Sets the box to [rect], given in the coordinates of [region].
     */
    fun set(rect: RectF, region: RectF): GlScissor {
        box = RectF(rect)
        this.region = RectF(region)
        return this
    }

    /**
     * Turns the scissor on, over the box in the current viewport; without a box it lets every
     * target be drawn whole.
     */
    fun enable(): GlScissor {
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        val rect = box
        val stage = region
        if (rect == null || stage == null || stage.width() <= 0f || stage.height() == 0f) {
            GLES20.glGetIntegerv(GLES20.GL_MAX_VIEWPORT_DIMS, maxSize, 0)
            GLES20.glScissor(0, 0, maxSize[0], maxSize[1])
        } else {
            val scaleX = viewport[2] / stage.width()
            val scaleY = viewport[3] / stage.height()
            val left = Math.round((rect.left - stage.left) * scaleX)
            val top = Math.round((rect.top - stage.top) * scaleY)
            val right = Math.round((rect.right - stage.left) * scaleX)
            val bottom = Math.round((rect.bottom - stage.top) * scaleY)
            GLES20.glScissor(viewport[0] + left, viewport[1] + minOf(top, bottom), (right - left).coerceAtLeast(0), Math.abs(bottom - top))
        }
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        return this
    }

    /**
     * Turns the scissor off.
     */
    fun disable() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
    }
}
