package image

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import attributes.Alignment
import geometry.MultiRect
import lines.LayoutLine
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R
import words.Geometry
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * An image in the design's colour, [imageWidth] wide, with the words (if any) set on it. The
 * image fills [imageBounds], or is [imageHeight] high; gridded, it is repeated side by side in
 * [tileCount] square tiles (-1: as many as fit). The text takes [textColor], or the colour that
 * reads on the design's colour when that is null.
 */
class ImageLine(
    words: Geometry = Geometry(),
    imageWidth: Float,
    attributes: Alignment = Alignment.FILL,
    private val imageSource: ImageSource,
    imageBounds: MultiRect? = null,
    private val textColor: Int? = null,
    private val tileCount: Int = -1,
    private val imageHeight: Float = imageBounds?.height() ?: imageWidth,
    private val gridded: Boolean = false
) : LayoutLine(words, imageWidth, attributes) {
    private val imagePaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    override fun prepare() {
        getSizing().setScale(imageHeight)
        if (words.isNotEmpty()) {
            val rect = measure(words.text())
            val scale = if (rect.width() > 0 && rect.height() > 0) {
                min(width * (1 - 2 * INSET_X) / rect.width(), imageHeight * (1 - 2 * INSET_Y) / rect.height())
            } else 0f
            setControlValue(REFERENCE_SIZE * scale)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val bounds = getBounds()
        imageSource.getBitmap()?.let { bitmap ->
            imagePaint.colorFilter = PorterDuffColorFilter(getColorSet().getColor(), PorterDuff.Mode.SRC_IN)
            if (gridded) {
                val tiles = if (tileCount > 0) tileCount else max((bounds.width() / bounds.height()).roundToInt(), 1)
                val tile = bounds.width() / tiles
                for (i in 0 until tiles) {
                    val size = min(tile, bounds.height())
                    val left = bounds.left + i * tile + (tile - size) / 2
                    val top = bounds.centerY() - size / 2
                    canvas.drawBitmap(bitmap, null, RectF(left, top, left + size, top + size), imagePaint)
                }
            } else {
                canvas.drawBitmap(bitmap, null, bounds, imagePaint)
            }
        }
        if (words.isNotEmpty()) {
            val text = words.text()
            val rect = measure(text, getControlValue())
            textPaint.color = textColor ?: getColorSet().getSecondaryColor()
            val inset = bounds.width() * INSET_X
            val x = when (align) {
                Paint.Align.LEFT -> bounds.left + inset - rect.left
                Paint.Align.RIGHT -> bounds.right - inset - rect.right
                else -> bounds.centerX() - rect.exactCenterX()
            }
            canvas.drawText(text, x, bounds.centerY() - rect.exactCenterY(), textPaint)
        }
    }

    companion object {
        /**
         * The margins between image edge and text, relative to the image's width and height.
         */
        private const val INSET_X = 0.1f
        private const val INSET_Y = 0.2f

        @JvmField
        val SOURCE_1: ImageSource = ImageSource.create(R.drawable.imgly_text_design_image_1)

        @JvmField
        val SOURCE_2: ImageSource = ImageSource.create(R.drawable.imgly_text_design_image_2)

        @JvmField
        val SOURCE_3: ImageSource = ImageSource.create(R.drawable.imgly_text_design_image_3)
    }
}
