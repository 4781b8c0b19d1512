/*
 * Removes an image's background with a segmentation mask. requestMaskReset marks support as
 * unknown and asks for a new mask. The next doOperation passes a downscaled whole-image texture to
 * the mask processor, whose onMaskReady callback loads the mask, records whether removal is
 * supported and marks the chain dirty. While removal is on and a supported mask is loaded, the
 * input is drawn through the mask shader into a framebuffer and the editor is flagged transparent.
 * Otherwise the input is returned unchanged and the editor is flagged opaque.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import geometry.MultiRect
import geometry.Pool
import android.graphics.Matrix
import ly.img.android.opengl.canvas.LayerRect
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import render.RenderRequest
import render.RequestBuilder
import segment.mask.SegmentationMaskProcessor
import app.shader.MaskProgram
import texture.GlFrameBufferTexture
import texture.GlTexture
import texture.MaskTexture

internal class RoxBackgroundRemoveOperation : RoxGlOperation() {

    private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val backgroundRemovalState by lazy {
        stateHandler.getStateModel(BackgroundRemovalState::class.java)
    }

    private val backgroundRemovalSettings by lazy {
        stateHandler.getStateModel(BackgroundRemovalSettings::class.java)
    }

    private val maskProgram by SetupInit { MaskProgram() }

    private val maskTexture by SetupInit { MaskTexture.Factory.create() }

    private val maskRectangle by SetupInit { LayerRect() }

    private val frameBufferTexture by SetupInit { GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) } }

    private var maskProcessor = SegmentationMaskProcessor().apply {

        // A true state means a mask was produced: it is uploaded and support becomes YES. False
        // sets NO, so later renders skip the mask draw.
        onMaskReady = { mask, state ->
            backgroundRemovalState.support = if (state) {
                maskTexture.setBitmap(mask)
                BackgroundRemovalState.SupportState.YES
            } else {
                BackgroundRemovalState.SupportState.NO
            }
            // The chain renders anew with the arriving mask (or without it, where none was found).
            flagAsDirty()
        }

    }

    /**
     * Set by requestMaskReset and cleared inside the segmentation block, so one reset leads to one
     * source request for segmentation.
     */
    private var maskUpdateRequested = false

    override val estimatedMemoryConsumptionFactor = 1f

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun doOperation(requested: RenderRequest): GlTexture {
        // Fast path: removal is off and no refresh is pending, so no rects, pool or mask work is
        // needed.
        if (!backgroundRemovalSettings.removeBackground && !maskUpdateRequested) {
            showState.setTransparent(false)

            val renderRequest = RequestBuilder.obtain(requested)
            val input = requestSourceAsTexture(renderRequest)
            renderRequest.recycle()

            return input
        }

        val renderRequest = RequestBuilder.obtain(requested)
        var input = requestSourceAsTexture(renderRequest)

        renderRequest.recycle()

        // Without a loaded image source there is no full-image rect to segment or mask against, so
        // the input is returned as is.
        val sourceSize = loadState.imageSource?.size ?: return input

        val rectPool = Pool.obtain()

        // Picks the smaller of the two ratios to 256, so the shorter side becomes about 256. For
        // 1024x768 the ratios are 4 and 3; 3 wins, giving 341x256. For 200x100 the result is
        // clamped to 1, so small images are never upscaled.
        val maskScale = {width: Float, height: Float ->
            val maskSize = 256f
            val widthScale = width / maskSize
            val heightScale = height / maskSize
            val scale = if (widthScale / heightScale < 1) { widthScale } else {
                heightScale
            }

            scale.coerceAtLeast(1f)
        }

        val fullImageRect = MultiRect.obtainWithIntBounds(
            0,
            0,
            sourceSize.width,
            sourceSize.height,
        )

        if (maskUpdateRequested){
            // The block asks the source for the whole image at the reduced size and returns that
            // texture as its last expression.
            maskProcessor.segmentFromTexture(requested.isPreview) {
                maskUpdateRequested = false
                val builder = RequestBuilder.obtain()
                val scale = maskScale(fullImageRect.width, fullImageRect.height)
                builder.setRegion(fullImageRect)
                builder.setSize((fullImageRect.width / scale).toInt(), (fullImageRect.height / scale).toInt())
                builder.setPreview(requested.isPreview)
                requestSourceAsTexture(builder)
            }
            // The source may hand back one texture for both requests: the input is taken again at
            // the requested size.
            input = sourceTextureAsRequested(requested)
        }

        // All three must hold: removal enabled, a mask reported as supported, and
        // maskTexture.contentSize() above 1.
        val output = if (backgroundRemovalSettings.removeBackground &&
            backgroundRemovalState.support == BackgroundRemovalState.SupportState.YES &&
            maskTexture.contentSize() > 1
        ) {
            // The target is a pooled copy, so requested.region itself is never changed. It is freed
            // by rectPool.recycle().
            val target = MultiRect.obtainCopy(rectPool, requested.region)
            frameBufferTexture.setSourceTexture(input)

            try {
                frameBufferTexture.bind(true, 0)

                // Both the shape and the background shape span the full image mapped into the
                // requested region with an identity matrix, so the mask lines up with the image in
                // the output.
                maskRectangle.setShape(fullImageRect, Matrix(), target)
                maskRectangle.setBackgroundShape(fullImageRect, Matrix(), target)
                maskRectangle.enable(maskProgram)
                maskProgram.bindMaskTexture(maskTexture)
                maskProgram.bindImage(input)
                maskRectangle.draw()
                maskRectangle.disable()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBufferTexture.unbind()
            }

            showState.setTransparent(true)

            this.frameBufferTexture
        } else {
            showState.setTransparent(false)
            input
        }

        // Frees the pooled copy of the region obtained from this pool, on both branches.
        rectPool.recycle()
        return output
    }

    fun requestMaskReset() {
        backgroundRemovalState.support = BackgroundRemovalState.SupportState.UNKNOWN
        maskUpdateRequested = true
    }

    companion object {
        var edgeThreshold = .02f
            private set
    }
}
