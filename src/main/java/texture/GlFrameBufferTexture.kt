package texture

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20
import app.state.ZoomSetting
import ly.img.android.opengl.canvas.LayerRect

/**
 * A texture that is drawn into: between [bind] and [unbind] GL draws into it.
 */
class GlFrameBufferTexture : GlTexture() {
    override var width = 1
        private set
    override var height = 1
        private set

    private var frameBufferId = 0
    private var allocatedWidth = 0
    private var allocatedHeight = 0
    private val previousFrameBuffer = IntArray(1)
    private val previousViewport = IntArray(4)
    private var bound = false

    fun setSize(width: Int, height: Int) {
        this.width = width.coerceAtLeast(1)
        this.height = height.coerceAtLeast(1)
    }

    /**
     * Takes the size of the texture it will be drawn from.
     */
    fun setSourceTexture(source: GlTexture) {
        setSize(source.width, source.height)
    }

    /**
     * Draws into this texture from now on, over its whole size; [clear] fills it with [clearColor]
     * first.
     */
    fun bind(clear: Boolean, clearColor: Int) {
        bindForWrite()
        if (allocatedWidth != width || allocatedHeight != height) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            allocatedWidth = width
            allocatedHeight = height
        }
        // A bind inside a bind keeps the target of the first.
        if (!bound) {
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0)
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0)
            bound = true
        }
        if (frameBufferId == 0) {
            val ids = IntArray(1)
            GLES20.glGenFramebuffers(1, ids, 0)
            frameBufferId = ids[0]
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, textureId, 0)
        GLES20.glViewport(0, 0, width, height)
        if (clear) {
            GLES20.glClearColor(Color.red(clearColor) / 255f, Color.green(clearColor) / 255f,
                Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }

    /**
     * Draws into the target that was bound before [bind] again.
     */
    fun unbind() {
        if (!bound) return
        bound = false
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0])
        GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3])
    }

    private val segmentShape by lazy { LayerRect() }
    private val segmentProgram by lazy { ZoomSetting() }

    /**
     * Fills this texture with the [region] of a video frame texture, given in the coordinates of
     * the frame turned upright by its rotation (0, 0 to the turned width and height); the rest is
     * [clearColor].
     */
    fun drawSegment(texture: GlSizedTexture, region: RectF, clearColor: Int) {
        val frame = RectF(0f, 0f, texture.width.toFloat(), texture.height.toFloat())
        val upright = Matrix().apply { setRotate(texture.rotation.toFloat()) }
        val turned = RectF().also { upright.mapRect(it, frame) }
        upright.postTranslate(-turned.left, -turned.top)
        bind(true, clearColor)
        if (texture.isReady && region.width() > 0 && region.height() > 0) {
            segmentShape.setShape(frame, upright, region)
            segmentShape.enable(segmentProgram)
            segmentProgram.setUniformImage(texture)
            segmentShape.draw()
            segmentShape.disable()
        }
        unbind()
    }

    override fun onRelease() {
        super.onRelease()
        if (frameBufferId != 0) {
            GLES20.glDeleteFramebuffers(1, intArrayOf(frameBufferId), 0)
            frameBufferId = 0
        }
        allocatedWidth = 0
        allocatedHeight = 0
    }
}
