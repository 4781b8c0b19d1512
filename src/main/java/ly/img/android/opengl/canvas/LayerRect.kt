package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A quad of a layer: a rect in the layer's coordinates, placed on the target by a matrix. Besides
 * its texture coordinate (a_texCoord, t = 0 at the top of the rect) each corner has a background
 * coordinate (a_backgroundTexCoord): where it lies in a background rect, 0 to 1 inside it.
 */
class LayerRect {
    private val positions = floatBuffer()
    private val texCoords = floatBuffer().apply { put(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)).position(0) }
    private val backgroundCoords = floatBuffer()
    private val locations = IntArray(3) { -1 }

    /**
     * Places [rect], mapped by [matrix], on the target that shows [region]; the top of [region]
     * is GL y = -1, the first row of a frame buffer texture.
     */
    fun setShape(rect: RectF, matrix: Matrix, region: RectF) {
        val corners = corners(rect, matrix)
        for (i in 0 until 4) {
            corners[i * 2] = (corners[i * 2] - region.left) / region.width() * 2f - 1f
            corners[i * 2 + 1] = (corners[i * 2 + 1] - region.top) / region.height() * 2f - 1f
        }
        positions.position(0)
        positions.put(corners).position(0)
    }

    /**
     * Gives each corner of [rect], mapped by [matrix], its place in [background].
     */
    fun setBackgroundShape(rect: RectF, matrix: Matrix, background: RectF) {
        val corners = corners(rect, matrix)
        for (i in 0 until 4) {
            corners[i * 2] = (corners[i * 2] - background.left) / background.width()
            corners[i * 2 + 1] = (corners[i * 2 + 1] - background.top) / background.height()
        }
        backgroundCoords.position(0)
        backgroundCoords.put(corners).position(0)
    }

    /**
     * Makes [program] current and binds the quad to its attributes.
     */
    fun enable(program: GlProgram) {
        program.use()
        locations[0] = program.getAttribute("a_position")
        locations[1] = program.getAttribute("a_texCoord")
        locations[2] = program.getAttribute("a_backgroundTexCoord")
        arrayOf(positions, texCoords, backgroundCoords).forEachIndexed { index, buffer ->
            if (locations[index] >= 0) {
                GLES20.glVertexAttribPointer(locations[index], 2, GLES20.GL_FLOAT, false, 0, buffer)
                GLES20.glEnableVertexAttribArray(locations[index])
            }
        }
    }

    fun draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    /**
     * Unbinds the attributes and ends the blending a program may have turned on for the quad.
     */
    fun disable() {
        locations.forEach { if (it >= 0) GLES20.glDisableVertexAttribArray(it) }
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    private fun corners(rect: RectF, matrix: Matrix): FloatArray =
        floatArrayOf(rect.left, rect.top, rect.right, rect.top, rect.left, rect.bottom, rect.right, rect.bottom).also { matrix.mapPoints(it) }

    private fun floatBuffer(): FloatBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
}
