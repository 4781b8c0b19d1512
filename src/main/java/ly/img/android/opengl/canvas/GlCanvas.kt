package ly.img.android.opengl.canvas

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A quad drawn as a triangle strip: four corners in GL space (-1..1), each with its texture
 * coordinate. Texture coordinate t = 0 is the first row of a texture, which is the top of an image.
 */
open class GlCanvas(vertices: FloatArray) {
    private val positions: FloatBuffer = floatBuffer(8)
    private val texCoords: FloatBuffer = floatBuffer(8)
    private var positionLocation = -1
    private var texCoordLocation = -1

    init {
        setVertices(vertices, DEFAULT_TEXTURE_COORDINATES)
    }

    protected fun setVertices(vertices: FloatArray, textureCoordinates: FloatArray) {
        positions.position(0)
        positions.put(vertices).position(0)
        texCoords.position(0)
        texCoords.put(textureCoordinates).position(0)
    }

    /**
     * Makes [program] current and binds this shape to its attributes a_position and a_texCoord.
     */
    fun enable(program: GlProgram) {
        program.use()
        positionLocation = program.getAttribute("a_position")
        texCoordLocation = program.getAttribute("a_texCoord")
        if (positionLocation >= 0) {
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positions)
            GLES20.glEnableVertexAttribArray(positionLocation)
        }
        if (texCoordLocation >= 0) {
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords)
            GLES20.glEnableVertexAttribArray(texCoordLocation)
        }
    }

    fun draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    fun disable() {
        if (positionLocation >= 0) GLES20.glDisableVertexAttribArray(positionLocation)
        if (texCoordLocation >= 0) GLES20.glDisableVertexAttribArray(texCoordLocation)
    }

    companion object {
        /**
         * The whole target: bottom left, bottom right, top left, top right.
         */
        @JvmField
        val DEFAULT_SHAPE = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        private val DEFAULT_TEXTURE_COORDINATES = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

        private fun floatBuffer(size: Int): FloatBuffer =
            ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    }
}
