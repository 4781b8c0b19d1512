/*
 * Renders the clarity adjustment. doOperation pulls the upstream image as a texture and returns it
 * untouched when the clarity setting is zero. Otherwise it draws the image through the clarity
 * shader into a frame buffer texture that this operation owns. The shader also receives a colour
 * matrix built from the same clarity value, so contrast and brightness move together with clarity.
 * The program and frame buffer come from SetupInit delegates, and the settings model is fetched
 * lazily from the state handler.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import app.shader.GlProgramClarity
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixUtils
import render.RenderRequest
import render.RequestBuilder
import texture.GlFrameBufferTexture
import texture.GlTexture

class RoxClarityOperation : RoxGlOperation() {

    private val factor = 1f

    private val clarityProgram: GlProgramClarity by SetupInit {
        GlProgramClarity()
    }

    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().also {
            it.setFilter(GLES20.GL_LINEAR)
        }
    }

    private val settings: ColorAdjustmentSettings by lazy {
        stateHandler.getStateModel(ColorAdjustmentSettings::class.java)
    }
    private val colorMatrix = ColorMatrix()

    override fun doOperation(requested: RenderRequest): GlTexture {
        val scope = RequestBuilder.obtain(requested)
        val sourceTexture = requestSourceAsTexture(scope)
        // The builder is not used after the source texture is obtained, so it is recycled at once.
        scope.recycle()

        // With zero clarity no pass runs, and the caller receives the source texture object
        // itself.
        if (settings.clarity == 0f) {
            return sourceTexture
        }

        frameBufferTexture.setSourceTexture(sourceTexture)
        try {
            // Bind the frame buffer texture
            frameBufferTexture.bind(true, 0)

            val value = settings.clarity
            clarityProgram.run {
                begin()
                bindImage(sourceTexture)
                // Passes the reciprocal of the request size; a 1000x500 request gives 0.001 and
                // 0.002.
                setPixelDimension(1f / requested.width, 1f / requested.height)
                setClarity(value)
                colorMatrix.run {
                    // colorMatrix is a field reused on every render, so it must be reset first or
                    // each frame would stack onto the last one's matrix. For a clarity of 0.5, the
                    // contrast term is -0.15 and the brightness term is 0.05.
                    reset()
                    postConcat(ColorMatrixUtils.contrastMatrix(-0.3f * value))
                    postConcat(ColorMatrixUtils.brightnessMatrix(0.1f * value))
                    setColorMatrix(this)
                }
                end()
            }
        } catch (e: Exception) {
            // Errors are printed and swallowed, so the frame buffer texture is still returned
            // after a failed draw.
            e.printStackTrace()
        } finally {
            // Unbind the frame buffer texture
            frameBufferTexture.unbind()
        }

        return frameBufferTexture
    }


    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override val estimatedMemoryConsumptionFactor: Float
        get() = factor
}
