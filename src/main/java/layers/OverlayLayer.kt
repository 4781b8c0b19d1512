package layers

import android.graphics.Rect
import android.opengl.GLES20
import app.fonts.OverlayAsset
import app.shader.BlendProgramVariant
import app.shader.OverlayProgramVariant
import geometry.MultiRect
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.layer.base.GlTextureLayer
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.RenderRequest
import texture.GlFrameBufferTexture
import texture.GlTexture
import texture.MaskTexture

/**
 * Draws the overlay of [OverlaySettings] over the image: its picture, stretched over the crop area
 * at the overlay's intensity, blended with the image below in the overlay's blend mode. The image
 * drawn so far comes in as the texture to process, so that the blend can read it.
 */
class OverlayLayer(stateHandler: StateHandler, private val settings: OverlaySettings) : GlTextureLayer(stateHandler) {

    private val overlayProgram by SetupInit { OverlayProgramVariant() }
    private val blendProgram by SetupInit { BlendProgramVariant() }
    private val overlayShape by SetupInit { GlRect() }
    private val overlayTexture by SetupInit { MaskTexture().apply { setFilter(GLES20.GL_LINEAR) } }

    /**
     * The overlay picture on its place, as large as the image.
     */
    private val overlayBuffer by SetupInit { GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) } }

    /**
     * The overlay whose picture [overlayTexture] holds.
     */
    private var loadedOverlay: OverlayAsset? = null

    override fun onSetup(): Boolean {
        loadedOverlay = null
        return super.onSetup()
    }

    /**
     * "None" draws nothing.
     */
    override fun canDraw(): Boolean = settings.overlayAsset != OverlayAsset.NONE

    override fun onDraw(requested: RenderRequest, texture: GlTexture?) {
        val image = texture ?: return
        val overlay = settings.overlayAsset
        if (overlay != loadedOverlay) {
            loadedOverlay = overlay
            overlayTexture.setSource(overlay.overlaySource)
        }
        val intensity = settings.intensity
        val area = showState.mapCropRect(requested.transformation, MultiRect.obtainEmpty())
        overlayBuffer.setSourceTexture(image)
        try {
            overlayBuffer.bind(true, 0)
            overlayShape.setShape(area, requested.region)
            overlayShape.enable(overlayProgram)
            overlayProgram.bindImage(overlayTexture)
            overlayProgram.setColor(intensity, intensity, intensity, intensity)
            overlayShape.draw()
            overlayShape.disable()
        } finally {
            overlayBuffer.unbind()
            area.recycle()
        }

        blendProgram.useTextureType(image.textureType)
        blendProgram.begin()
        blendProgram.bindImage(image)
        blendProgram.bindOverlay(overlayBuffer)
        blendProgram.setBlendMode(settings.blendMode)
        blendProgram.end()
    }

    override fun isSelectable(): Boolean = false

    override fun setLayerRect(layerArea: Rect) {}
}
