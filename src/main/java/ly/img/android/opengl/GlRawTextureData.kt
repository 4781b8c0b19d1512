package ly.img.android.opengl

import android.graphics.Bitmap
import android.opengl.GLES20
import texture.GlTexture
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The pixels of a texture read back from GL: RGBA, row 0 first.
 */
class GlRawTextureData(val width: Int, val height: Int) {
    val buffer: ByteBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())

    /**
     * A bitmap of the pixels, drawn into [reuse] when it has the same size.
     */
    fun toBitmap(reuse: Bitmap?): Bitmap {
        val bitmap = reuse?.takeIf { it.width == width && it.height == height && it.isMutable && !it.isRecycled }
            ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        buffer.position(0)
        bitmap.copyPixelsFromBuffer(buffer)
        return bitmap
    }
}

/**
 * Reads the texture back (on the GL thread), into [reuse] when it has the same size.
 */
fun GlTexture.toTextureData(reuse: GlRawTextureData?): GlRawTextureData {
    val data = reuse?.takeIf { it.width == width && it.height == height } ?: GlRawTextureData(width, height)
    val previous = IntArray(1)
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0)
    val frameBuffer = IntArray(1)
    GLES20.glGenFramebuffers(1, frameBuffer, 0)
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0])
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, textureType, textureId, 0)
    data.buffer.position(0)
    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data.buffer)
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0])
    GLES20.glDeleteFramebuffers(1, frameBuffer, 0)
    return data
}
