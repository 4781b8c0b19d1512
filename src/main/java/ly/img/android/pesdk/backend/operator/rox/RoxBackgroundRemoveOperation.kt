package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import geometry.MultiRect
import geometry.RectPool
import ly.img.android.opengl.canvas.LayerRect
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import render.RenderRequest
import render.RequestBuilder
import segment.mask.SegmentationMaskProcessor
import app.shader.MaskProgram
import texture.FrameBufferTexture
import texture.GlTexture
import texture.MaskTexture
import ve.k_2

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

    private val maskTexture by SetupInit { MaskTexture.LINEAR() }

    private val maskRectangle by SetupInit { LayerRect() }

    private val frameBufferTexture by SetupInit { FrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) } }

    private var maskProcessor = SegmentationMaskProcessor().apply {

        // The mask bitmap is uploaded only on success. A failed segmentation marks support as NO
        // and leaves the texture as it was.
        setOnMaskReady { mask, state ->
            backgroundRemovalState.support = if (state) {
                maskTexture.setBitmap(mask)
                BackgroundRemovalState.SupportState.YES
            } else {
                BackgroundRemovalState.SupportState.NO
            }
        }

    }

    private var maskUpdateRequested = false

    override val estimatedMemoryConsumptionFactor = 1f

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun doOperation(requested: RenderRequest): GlTexture {
        // This is the fast path: with removal off and no mask update pending, the input passes
        // through opaque.
        if (!backgroundRemovalSettings.removeBackground2 && !maskUpdateRequested) {
            showState.isTransparent = false

            val renderRequest = RequestBuilder.obtainFrom(requested)
            val input = requestSourceAsTexture(renderRequest)
            renderRequest.recycle()

            return input
        }

        val renderRequest = RequestBuilder.obtainFrom(requested)
        val input = requestSourceAsTexture(renderRequest)

        renderRequest.recycle()

        // Without a transformed source size, the input is returned and the transparency flag is
        // left as it was. No pooled rects exist yet at this point.
        val sourceSize = loadState.transformedImageSource?.size ?: return input

        val rectPool = RectPool.obtainPool()

        // This picks the smaller of the two axis ratios against 256. For example, 1024x512 gives 4
        // and 2, and the ratio 2 is at least 1, so 2 is used.
        val maskScale = {width: Float, height: Float ->
            val maskSize = 256f
            val widthScale = width / maskSize
            val heightScale = height / maskSize
            val scale = if (widthScale / heightScale < 1) { widthScale } else {
                heightScale
            }

            k_2.f(scale, 1f)
        }

        val fullImageRect = MultiRect.obtainWithIntBounds(
            0,
            0,
            sourceSize.width,
            sourceSize.height,
        )

        // The flag is cleared inside the lambda passed to segmentFromTexture. The lambda renders
        // the full image at the mask scale.
        if (maskUpdateRequested){
            maskProcessor.segmentFromTexture(requested.target) {
                maskUpdateRequested = false
                val builder = RequestBuilder.obtain()
                builder.setRect(fullImageRect)
                builder.setScale(maskScale(fullImageRect.width, fullImageRect.height))
                builder.setTarget(requested.target)
                requestSourceAsTexture(builder) as FrameBufferTexture
            }
        }

        // The mask is applied only when removal is on, support is confirmed as YES, and
        // maskTexture.layerCount is greater than 1. Otherwise the output stays opaque.
        val output = if (backgroundRemovalSettings.removeBackground2 &&
            backgroundRemovalState.support == BackgroundRemovalState.SupportState.YES &&
            maskTexture.layerCount > 1
        ) {
            // The target is a pooled copy flipped vertically, so requested.rect itself is never
            // changed. It is freed by rectPool.release().
            val target = MultiRect.obtainCopy(rectPool, requested.rect)
            target.flipVertical()
            frameBufferTexture.setSource(input)

            try {
                frameBufferTexture.begin(true, 0)

                maskRectangle.drawRect(fullImageRect, targetRect = target)
                maskRectangle.drawMask(fullImageRect, targetRect = target)
                maskRectangle.program = maskProgram
                maskProgram.bindMaskTexture(maskTexture)
                maskProgram.bindImage(input)
                maskRectangle.draw()
                maskRectangle.release()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBufferTexture.end()
            }

            showState.isTransparent = true

            this.frameBufferTexture
        } else {
            showState.isTransparent = false
            input
        }

        rectPool.release()
        return output
    }

    /**
     * With support set to UNKNOWN, output falls back to the input until the callback reports YES.
     * The next doOperation segments again even if removal is off.
     */
    fun requestMaskReset() {
        backgroundRemovalState.support = BackgroundRemovalState.SupportState.UNKNOWN
        maskUpdateRequested = true
    }

    companion object {
        var edgeThreshold = .02f
            private set
    }
}
