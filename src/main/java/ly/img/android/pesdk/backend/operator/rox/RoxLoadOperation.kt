package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import app.state.ZoomSetting
import ly.img.android.opengl.canvas.LayerRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.LoadState
import render.RenderRequest
import texture.GlFrameBufferTexture
import texture.GlImageTexture
import texture.GlTexture
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * The start of every chain: the part of the source image of [LoadState] that the request shows,
 * decoded at the size the request asks for, in a texture. The decoded image is kept until the
 * source, the part or the size changes. A transformation that turns or flips the image draws the
 * part through it.
 */
class RoxLoadOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val texture by SetupInit { GlImageTexture() }
    private val turnedTexture by SetupInit { GlFrameBufferTexture() }
    private val shape by SetupInit { LayerRect() }
    private val program by SetupInit { ZoomSetting() }

    private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }

    private var loadedSource: ImageSource? = null
    private val loadedRegion = Rect()
    private var loadedWidth = 0
    private var loadedHeight = 0

    override fun setup() {
        super.setup()
        loadedSource = null
    }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        val source = loadState.imageSource
        val sourceSize = source?.size
        if (source == null || sourceSize == null || sourceSize.width <= 0 || sourceSize.height <= 0) {
            flagAsIncomplete()
            return null
        }
        // The part of the image that the requested region of the stage shows.
        val imageRegion = RectF(requested.region)
        val toImage = requested.transformation.obtainInverted()
        toImage.mapRect(imageRegion)
        toImage.recycle()
        val region = Rect()
        imageRegion.roundOut(region)
        if (!region.intersect(0, 0, sourceSize.width, sourceSize.height)) {
            region.set(0, 0, sourceSize.width, sourceSize.height)
        }
        val width = requested.width.takeIf { it > 0 } ?: region.width()
        val height = requested.height.takeIf { it > 0 } ?: region.height()

        if (source !== loadedSource || region != loadedRegion || width != loadedWidth || height != loadedHeight) {
            val bitmap = decode(source, sourceSize.width, sourceSize.height, region, width, height)
            if (bitmap == null) {
                flagAsIncomplete()
                return null
            }
            texture.setBitmapOnGlThread(bitmap)
            loadedSource = source
            loadedRegion.set(region)
            loadedWidth = width
            loadedHeight = height
        }
        if (requested.isPreview) {
            previewTexture = texture
        }
        val values = FloatArray(9).also { requested.transformation.getValues(it) }
        if (values[Matrix.MSKEW_X] == 0f && values[Matrix.MSKEW_Y] == 0f && values[Matrix.MSCALE_X] > 0f && values[Matrix.MSCALE_Y] > 0f) {
            return texture
        }
        turnedTexture.setSize(width, height)
        turnedTexture.bind(true, 0)
        shape.setShape(RectF(region), requested.transformation, requested.region)
        shape.enable(program)
        program.setUniformImage(texture)
        shape.draw()
        shape.disable()
        turnedTexture.unbind()
        return turnedTexture
    }

    /**
     * The [region] of the image at [width] x [height] pixels.
     */
    private fun decode(source: ImageSource, imageWidth: Int, imageHeight: Int, region: Rect, width: Int, height: Int): Bitmap? {
        val scaleX = (width.toFloat() / region.width()).coerceAtMost(1f)
        val scaleY = (height.toFloat() / region.height()).coerceAtMost(1f)
        val image = source.getBitmap(
            ceil(imageWidth * scaleX).toInt().coerceAtLeast(1),
            ceil(imageHeight * scaleY).toInt().coerceAtLeast(1),
            true
        ) ?: return null
        val toDecodedX = image.width.toFloat() / imageWidth
        val toDecodedY = image.height.toFloat() / imageHeight
        val left = (region.left * toDecodedX).roundToInt().coerceIn(0, image.width - 1)
        val top = (region.top * toDecodedY).roundToInt().coerceIn(0, image.height - 1)
        val right = (region.right * toDecodedX).roundToInt().coerceIn(left + 1, image.width)
        val bottom = (region.bottom * toDecodedY).roundToInt().coerceIn(top + 1, image.height)
        if (left == 0 && top == 0 && right == image.width && bottom == image.height &&
            image.width == width && image.height == height) {
            return image
        }
        val part = Bitmap.createBitmap(image, left, top, right - left, bottom - top)
        val scaled = Bitmap.createScaledBitmap(part, width, height, true)
        if (part !== image && part !== scaled) part.recycle()
        return scaled
    }

    companion object {
        /**
         * The texture of the last preview load, for views that show the image small (filter
         * previews, thumbnails); null until the preview rendered.
         */
        @JvmStatic
        @Volatile
        var previewTexture: GlTexture? = null
            private set
    }
}
