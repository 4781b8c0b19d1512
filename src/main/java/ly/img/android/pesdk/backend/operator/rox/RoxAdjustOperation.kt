/*
 * Runs a color adjustment pass. It takes the source texture and, while the adjustment tool is
 * active, draws it through the adjust shader into a framebuffer texture with blacks, whites,
 * temperature, gamma, shadows, highlights and one combined color matrix from the settings. When
 * the tool is inactive, the input passes through with no draw.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixUtils
import render.RenderRequest
import render.RequestBuilder
import shader.AdjustProgram
import texture.GlFrameBufferTexture
import texture.GlTexture

internal class RoxAdjustOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val adjustProgram by SetupInit { AdjustProgram() }

    private val frameBufferTexture by SetupInit { GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) } }

    private val settings by lazy { stateHandler.getStateModel(ColorAdjustmentSettings::class.java) }

    /**
     * One matrix instance is reused for every render. applySettingsToMatrix resets it each time,
     * so nothing carries over between frames.
     */
    private val colorMatrix = ColorMatrix()

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun doOperation(requested: RenderRequest): GlTexture {
        val renderRequest = RequestBuilder.obtain(requested)

        val input = requestSourceAsTexture(renderRequest)

        // Only the source texture is needed from the request, so the pooled builder is given back
        // straight away.
        renderRequest.recycle()

        if (!settings.isToolActive()) {
            return input
        }

        frameBufferTexture.setSourceTexture(input)

        try {
            frameBufferTexture.bind(true, 0)

            adjustProgram.begin()
            adjustProgram.bindImage(input)
            adjustProgram.setBlacks(settings.blacks)
            adjustProgram.setWhites(settings.whites)
            adjustProgram.setTemperature(settings.temperature)
            adjustProgram.setGamma(settings.gamma)
            adjustProgram.setShadows(settings.shadow)
            adjustProgram.setHighlights(settings.highlight)
            // The matrix goes in as a single uniform, combining exposure, saturation, contrast and
            // brightness, next to the separate tonal setters above.
            adjustProgram.setColorMatrix(applySettingsToMatrix(settings, this.colorMatrix))
            adjustProgram.end()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // unbind() runs even if a setter throws, so the framebuffer is always closed before it is
            // returned.
            frameBufferTexture.unbind()
        }

        return frameBufferTexture
    }

    /**
     * Resets [colorMatrix] and chains exposure, saturation, contrast and brightness into it.
     */
    fun applySettingsToMatrix(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {

        // Without this reset the shared matrix would keep the previous frame's product, and the
        // adjustments would compound on every render.
        colorMatrix.reset()
        val exposureValue = settings.exposure
        val contrastValue = settings.contrast
        val saturationValue = settings.saturation
        val brightnessValue = settings.brightness

        // postConcat left-multiplies the new matrix. Exposure therefore acts on the color first,
        // then saturation, contrast and finally brightness, and reordering these lines changes the
        // result.
        colorMatrix.postConcat(ColorMatrixUtils.exposureMatrix(exposureValue))
        colorMatrix.postConcat(ColorMatrixUtils.saturationMatrix(saturationValue))
        colorMatrix.postConcat(ColorMatrixUtils.contrastMatrix(contrastValue))
        colorMatrix.postConcat(ColorMatrixUtils.brightnessMatrix(brightnessValue))

        return colorMatrix
    }
}
