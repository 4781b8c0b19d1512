package texture

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * A texture that holds a bitmap.
 */
open class GlImageTexture : GlTexture() {
    override var width = 0
        protected set
    override var height = 0
        protected set

    @Volatile
    private var queuedBitmap: Bitmap? = null

    /**
     * Uploads [bitmap]; call on the GL thread.
     */
    fun setBitmapOnGlThread(bitmap: Bitmap) {
        bindForWrite()
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        width = bitmap.width
        height = bitmap.height
    }

    /**
     * Keeps [bitmap] for upload on the GL thread, when the texture is bound next.
     */
    fun queueBitmap(bitmap: Bitmap) {
        synchronized(this) { queuedBitmap = bitmap }
    }

    override fun bindTexture(location: Int, textureUnit: Int) {
        synchronized(this) { queuedBitmap.also { queuedBitmap = null } }?.let {
            setBitmapOnGlThread(it)
        }
        super.bindTexture(location, textureUnit)
    }

    override fun onRelease() {
        super.onRelease()
        width = 0
        height = 0
    }

    companion object {
        /**
         * An image texture filtered linearly.
         */
        fun LINEAR(): GlImageTexture = GlImageTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }
}
