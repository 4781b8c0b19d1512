package texture

import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlFrameBuffer

/**
 * A GL texture. Row 0 of its image is texture coordinate t = 0 and holds the top of the picture.
 */
abstract class GlTexture @JvmOverloads constructor(val textureType: Int = GLES20.GL_TEXTURE_2D) : GlFrameBuffer() {
    var textureId = 0
        protected set

    abstract val width: Int
    abstract val height: Int

    private var minFilter = GLES20.GL_LINEAR
    private var magFilter = GLES20.GL_LINEAR
    private var wrap = GLES20.GL_CLAMP_TO_EDGE

    fun setFilter(filter: Int) {
        setFilterAndWrap(filter, wrap)
    }

    fun setFilterAndWrap(filter: Int, wrap: Int) {
        minFilter = filter
        magFilter = filter
        this.wrap = wrap
        if (textureId != 0) applyParameters()
    }

    /**
     * Makes the texture if it does not exist yet and binds it.
     */
    protected fun bindForWrite() {
        if (textureId == 0) {
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            textureId = ids[0]
            GLES20.glBindTexture(textureType, textureId)
            applyParameters()
        } else {
            GLES20.glBindTexture(textureType, textureId)
        }
    }

    private fun applyParameters() {
        GLES20.glBindTexture(textureType, textureId)
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MIN_FILTER, minFilter)
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MAG_FILTER, magFilter)
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_S, wrap)
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_T, wrap)
    }

    /**
     * Binds the texture to [textureUnit] (GL_TEXTURE0 ...) and points the sampler uniform at
     * [location] of the current program to it.
     */
    open fun bindTexture(location: Int, textureUnit: Int) {
        GLES20.glActiveTexture(textureUnit)
        GLES20.glBindTexture(textureType, textureId)
        GLES20.glUniform1i(location, textureUnit - GLES20.GL_TEXTURE0)
    }

    override fun onRelease() {
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
            textureId = 0
        }
    }

    companion object {
        /**
         * The longest side a texture may have in the current GL context; read on the GL thread.
         */
        @JvmStatic
        val maxTextureSize: Int
            get() = IntArray(1).also { GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, it, 0) }[0]
    }
}
