/*
 * Carries one operation's output texture and how complete it is to the operation that asked for
 * it. obtain takes an instance from a shared pool of up to 32, or makes a new one, and sets its
 * texture and state. recycle clears both and puts the instance back, so an answer must not be used
 * after it is recycled. toBitmap reads the texture's pixels through a temporary framebuffer and
 * then binds the framebuffer that was bound before.
 */
package render

import android.graphics.Bitmap
import android.opengl.GLES20
import texture.GlTexture
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The source an operation receives from the operation before it.
 */
class RenderAnswer private constructor() {
    enum class State {
        /** Nothing was rendered. */
        None,
        /** Rendered, but a source further back was not ready. */
        Incomplete,
        /**
         * Rendered, with the result marked complete; only this state makes isValid true.
         */
        Complete
    }

    private var texture: GlTexture? = null
    private var state = State.None

    val isValid: Boolean
        get() = state == State.Complete

    fun getState(): State = state

    /**
     * True when a texture is there without rendering again.
     */
    fun hasTextureNoRender(): Boolean = texture != null

    /**
     * Throws when no texture is set, as after recycle or for a None answer made by
     * RenderResult.toAnswer.
     */
    fun toTexture(): GlTexture = texture ?: throw IllegalStateException("The source operation rendered no texture")

    /**
     * Reads the texture back into a bitmap; runs on the GL thread.
     */
    fun toBitmap(): Bitmap {
        val source = toTexture()
        // A zero size is raised to 1, so the buffer and the bitmap are never empty; a 0 x 0
        // texture is read as 1 x 1.
        val width = source.width.coerceAtLeast(1)
        val height = source.height.coerceAtLeast(1)
        // Four bytes per RGBA pixel; for example 100 x 50 needs 20000 bytes.
        val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        val previous = IntArray(1)
        // Saves the bound framebuffer, so the read does not leave the caller's render target
        // changed.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0)
        val frameBuffer = IntArray(1)
        GLES20.glGenFramebuffers(1, frameBuffer, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0])
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, source.textureId, 0)
        // RGBA unsigned bytes match the in-memory byte order of ARGB_8888, so copyPixelsFromBuffer
        // takes them as they are.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0])
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // copyPixelsFromBuffer reads from the buffer's current position, so the position is set to
        // the start.
        pixels.position(0)
        bitmap.copyPixelsFromBuffer(pixels)
        return bitmap
    }

    fun recycle() {
        texture = null
        state = State.None
        // The pool is shared between threads; once it holds 32 answers, further recycled answers
        // are simply not kept.
        synchronized(pool) {
            if (pool.size < MAX_POOL_SIZE) pool.add(this)
        }
    }

    companion object {
        private const val MAX_POOL_SIZE = 32
        private val pool = ArrayList<RenderAnswer>()

        @JvmStatic
        fun obtain(texture: GlTexture?, state: State): RenderAnswer {
            // The lock is held only for the removal; setting the fields afterwards is safe because
            // the instance is no longer in the pool.
            val answer = synchronized(pool) { pool.removeLastOrNull() } ?: RenderAnswer()
            answer.texture = texture
            answer.state = state
            return answer
        }
    }
}
