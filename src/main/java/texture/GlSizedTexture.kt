package texture

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.opengl.GLES20
import android.opengl.GLUtils
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * A texture that shows the frames of a video: [updateSize] takes the size and rotation of a
 * [VideoSource], and [seekTo] / [seekFrame] fill the texture with the source's frame at a time,
 * decoded by the source's metadata retriever. Call the members on the GL thread.
 */
open class GlSizedTexture : GlTexture() {
    override var width = 0
        protected set
    override var height = 0
        protected set

    /** The clockwise rotation of the frames in degrees, as the video asks to show them. */
    var rotation = 0
        protected set

    private var source: VideoSource? = null
    private var retriever: MediaMetadataRetriever? = null

    /** Time in the source of the frame the texture holds (ns), -1 while it holds none. */
    private var frameTime = -1L

    /** True when the texture holds a frame of its source. */
    val isReady: Boolean
        get() = frameTime >= 0 && textureId != 0

    /**
     * Takes the size and rotation of the video [source]; its frames fill the texture from now on.
     */
    fun updateSize(source: VideoSource) {
        val info = source.fetchFormatInfo()
        width = info?.width ?: 0
        height = info?.height ?: 0
        rotation = info?.rotation ?: 0
        if (source != this.source) {
            closeRetriever()
            this.source = source
            frameTime = -1
        }
    }

    /**
     * Shows the frame at [timeInNs] of the source; the frame is decoded again only if it is another
     * than the one shown, or with [force].
     */
    fun seekTo(timeInNs: Long, force: Boolean) {
        if (force || timeInNs != frameTime || !isReady) {
            seekFrame(timeInNs)
        }
    }

    /**
     * Decodes the frame at [timeInNs] of the source into the texture; false if the source has no
     * frame there (e.g. after its end), the texture then keeps the frame it held.
     */
    fun seekFrame(timeInNs: Long): Boolean {
        val source = source ?: return false
        val duration = source.fetchFormatInfo()?.durationInNano ?: 0L
        if (timeInNs < 0 || timeInNs >= duration) return false
        val frame = decode(source, timeInNs) ?: return false
        bindForWrite()
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, frame, 0)
        frame.recycle()
        frameTime = timeInNs
        return true
    }

    private fun decode(source: VideoSource, timeInNs: Long): Bitmap? = try {
        val retriever = retriever ?: source.createMetadataRetriever().also { retriever = it }
        retriever.getFrameAtTime(timeInNs / 1000L, MediaMetadataRetriever.OPTION_CLOSEST)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    private fun closeRetriever() {
        retriever?.release()
        retriever = null
    }

    /**
     * Lets go of the source and its decoder; the GL texture stays until the context releases it.
     */
    fun dispose() {
        closeRetriever()
        source = null
        frameTime = -1
    }

    override fun onRelease() {
        super.onRelease()
        frameTime = -1
    }
}
