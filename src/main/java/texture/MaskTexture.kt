package texture

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A texture of a mask (or another image), uploaded on the GL thread when it is bound next.
 */
open class MaskTexture : GlImageTexture() {
    @Volatile
    private var contentWidth = 0

    @Volatile
    private var contentHeight = 0

    fun setBitmap(bitmap: Bitmap) {
        contentWidth = bitmap.width
        contentHeight = bitmap.height
        queueBitmap(bitmap)
    }

    /**
     * Takes the image of the source (e.g. a LUT).
     */
    fun setSource(source: ImageSource) {
        source.bitmap?.let { setBitmap(it) }
    }

    /**
     * Hands a bitmap made on another thread over; it is copied, so the caller may reuse it.
     */
    fun postBitmap(bitmap: Bitmap) {
        setBitmap(bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false))
    }

    /**
     * The size of the content, its longer side in pixels; 1 for the one pixel placeholder.
     */
    fun contentSize(): Int = maxOf(contentWidth, contentHeight)

    object Factory {
        @JvmStatic
        fun create(): MaskTexture = MaskTexture()
    }
}
