package texture

import android.graphics.Bitmap
import android.graphics.Canvas

/**
 * A texture that is drawn like a surface: [lockCanvas] gives a canvas of its size on any thread,
 * [unlockCanvasAndPost] hands the drawing over, and it is uploaded on the GL thread when the
 * texture is bound next.
 */
open class GlTextureBitmap(private var bitmapWidth: Int, private var bitmapHeight: Int) : GlImageTexture() {
    private var bitmap: Bitmap? = null
    private var posted = false

    fun setSize(width: Int, height: Int) {
        bitmapWidth = width.coerceAtLeast(1)
        bitmapHeight = height.coerceAtLeast(1)
    }

    @Synchronized
    fun lockCanvas(): Canvas? {
        val current = bitmap
        val target = if (current != null && current.width == bitmapWidth && current.height == bitmapHeight) {
            current
        } else {
            Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
        }
        bitmap = target
        return Canvas(target)
    }

    @Synchronized
    fun unlockCanvasAndPost() {
        bitmap?.let {
            queueBitmap(it.copy(Bitmap.Config.ARGB_8888, false))
            posted = true
        }
    }

    /**
     * True once a drawing was posted.
     */
    fun isValid(): Boolean = posted
}
