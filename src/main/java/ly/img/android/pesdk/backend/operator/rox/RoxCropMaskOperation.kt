/*
 * Applies the crop mask. When the current aspect is a mask and is either fixed-ratio or drawn in a
 * preview, and the editor is not cropping, the source is drawn through the crop mask program into
 * a frame buffer texture. The mask's centre and radius come from the crop rect, which the show
 * state maps into the stage of the request. Otherwise the source texture passes through unchanged.
 * The mapped rect is taken from the MultiRect pool and recycled only on the drawing path.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.state.GlProgramCropMask
import geometry.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import render.RenderRequest
import render.RequestBuilder
import texture.GlFrameBufferTexture
import texture.GlTexture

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
        val scope = RequestBuilder.obtain(requested)
        val sourceTexture = requestSourceAsTexture(scope)
        scope.recycle()

        // This is the aspect entry, whose flags drive the pass-through test below.
        val cropTransform = transformSettings.aspect

        // Passes through unless the crop is a mask, is fixed or this is a preview, and no
        // cropping is in progress.
        if (!cropTransform.isMask || !(!cropTransform.isOpenRatio || requested.isPreview) || showState.isCropping) {
            // For example, a mask aspect with an open ratio in a non-preview render is returned as
            // is. This early return happens before any MultiRect is obtained, so nothing needs
            // recycling.
            return sourceTexture
        }

        // The crop rect on the stage of the request, where the output shows requested.region.
        val rect = showState.mapCropRect(requested.transformation, MultiRect.obtainEmpty())


        val cx = rect.centerX()
        val cy = rect.centerY()
        // The radius is half the shorter side minus half a pixel; a 400x300 rect gives 149.5.
        val radius = Math.min(rect.width, rect.height) / 2f - .5f

        frameBufferTexture.setSourceTexture(sourceTexture)
        try {
            // Bind the frame buffer texture
            frameBufferTexture.bind(true, 0)

            // The texture type is given to the program before begin, matching the source texture
            // kind.
            cropMaskProgram.useTextureType(sourceTexture.textureType)

            try {
                frameBufferTexture.bind(true, 0)
                cropMaskProgram.run {
                    begin()
                    // Receives the request region and the frame buffer size, the same stage on
                    // which rect was mapped.
                    setTransform(0f, requested.region, frameBufferTexture.width, frameBufferTexture.height)
                    // The show state decides whether pixels outside the mask are left transparent.
                    setTransparentBackground(showState.needsTransparentBackground())
                    setSize(frameBufferTexture.width, frameBufferTexture.height)
                    setRadius(radius)
                    // Scale stays 1 because centre and radius arrive already mapped by
                    // mapCropRect.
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

        // The rect goes back to the pool after drawing, even when the draw threw and was caught
        // above.
        rect.recycle()

        return frameBufferTexture
    }


    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override val estimatedMemoryConsumptionFactor: Float
        get() = factor
}
