/*
 * Sharpens the source image on the GPU: the source is fetched as a texture and, when the sharpness
 * setting is nonzero, drawn through the sharpness program into a reused framebuffer texture, which
 * is returned.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import texture.GlFrameBufferTexture
import texture.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramSharpness
import render.RenderRequest
import render.RequestBuilder

class RoxSharpnessOperation : RoxGlOperation() {


  private val memoryFactor = 1f

  private val sharpnessProgram by SetupInit { GlProgramSharpness() }


  private val frameBufferTexture by SetupInit {
    GlFrameBufferTexture().apply {
      setFilter(GLES20.GL_LINEAR)
    }
  }


  private val colorAdjustmentSettings: ColorAdjustmentSettings by lazy {
    stateHandler.getStateModel(ColorAdjustmentSettings::class.java)
  }

  override fun doOperation(requested: RenderRequest): GlTexture? {
    var texSrc: GlTexture?
    RequestBuilder.obtain(requested).also { req ->
      texSrc = requestSourceAsTexture(req)
      req.recycle()
    }


    // A sharpness of zero skips drawing and returns the source texture as it is.
    if (colorAdjustmentSettings.sharpness == 0f) {
      return texSrc
    }



    // Past the zero check, the source texture must be non-null.
    frameBufferTexture.setSourceTexture(texSrc!!)

    try {
      // Draw into the framebuffer
      frameBufferTexture.bind(true, 0)

      sharpnessProgram.apply {
        begin()

        setInputTexture(texSrc)
        // Texel size is one pixel's step in texture coordinates; for example, a 1000-pixel width
        // gives 0.001.
        setTexelSize(1f / requested.width, 1f / requested.height)
        setSharpness(colorAdjustmentSettings.sharpness)

        end()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      // Unbinding here releases the framebuffer even if drawing throws; the exception is only
      // printed, and the framebuffer is still returned.
      frameBufferTexture.unbind()
    }

    return frameBufferTexture
  }

  override fun flagAsDirty() {
    super.flagAsDirty()
  }

  override val estimatedMemoryConsumptionFactor: Float
    get() = memoryFactor
}
