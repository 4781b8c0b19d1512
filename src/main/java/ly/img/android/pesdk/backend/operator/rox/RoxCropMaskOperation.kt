package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.state.GlProgramCropMask
import geometry.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import render.RenderRequest
import render.RequestScope
import texture.GlFrameBufferTexture
import texture.GlTexture

/**
 * Masks the crop area of the source texture into its own framebuffer texture.
 */
class RoxCropMaskOperation : RoxGlOperation() {

    private val factor = 1f

    private val cropMaskProgram: GlProgramCropMask by SetupInit {
        GlProgramCropMask()
    }

    private val transformSettings: TransformSettings by lazy {
        stateHandler.getStateModel(TransformSettings::class.java)
    }

    private val showState: EditorShowState by lazy {
        stateHandler.getStateModel(EditorShowState::class.java)
    }

    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().also {
            it.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
    }

    override fun doOperation(requested: RenderRequest): GlTexture {
        val scope = RequestScope.obtain(requested)
        val sourceTexture = requestSourceAsTexture(scope)
        scope.close()

        val cropTransform = transformSettings.crop

        // Passes through unless the crop is enabled, is fixed or this is a preview, and no
        // cropping is in progress.
        if (!cropTransform.isEnabled || !(cropTransform.isFixed || requested.isPreview) || transformSettings.isCropping) {
            return sourceTexture
        }

        val rect = transformSettings.mapCropRect(requested.matrix)
        // Taken from a pool and recycled below, after both try blocks. Both catch all exceptions,
        // so the recycle is reached. The early return above comes before the obtain, so it needs
        // no recycle.
        val imageRect = MultiRect.obtainFromMultiRect(showState.imageCropRect)


        val cx = rect.centerX()
        val cy = rect.centerY()
        // Half the shorter side minus half a pixel, e.g. a 400x300 rect gives 149.5.
        val radius = Math.min(rect.width, rect.height) / 2f - .5f

        frameBufferTexture.setSourceTexture(sourceTexture)
        try {
            // Bind the frame buffer texture
            frameBufferTexture.bind(true, 0)

            cropMaskProgram.setInputTextureId(sourceTexture.textureId)

            try {
                frameBufferTexture.bind(true, 0)
                cropMaskProgram.run {
                    begin()
                    setTransform(requested.rotation, imageRect, frameBufferTexture.width, frameBufferTexture.height)
                    setTransparentBackground(transformSettings.needsTransparentBackground)
                    setSize(frameBufferTexture.width, frameBufferTexture.height)
                    setRadius(radius)
                    setScale(1f)
                    setCenter(cx, cy)
                    setInputTexture(sourceTexture)
                    end()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Unbind the frame buffer texture
                frameBufferTexture.unbind()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Unbind the frame buffer texture
            frameBufferTexture.unbind()
        }

        imageRect.recycle()

        return frameBufferTexture
    }


    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun getEstimatedMemoryConsumptionFactor(): Float {
        return factor
    }
}
