/*
 * Each call asks the chain for the image so far, copies it into a frame buffer and draws the kept
 * layers over it in list order. target always names the buffer being drawn into. Each texture
 * layer unbinds that buffer, reads it as its input and switches target to the other buffer, which
 * is what gets returned.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.state.ZoomSetting
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.layer.base.GlRenderLayer
import ly.img.android.pesdk.backend.layer.base.GlTextureLayer
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import render.RenderRequest
import render.RequestBuilder
import texture.GlFrameBufferTexture
import texture.GlTexture

/**
 * Draws the GL layers of [LayerListSettings] (brush strokes, stickers, text designs ...), in list
 * order, over the image of the chain. A texture layer (the overlay) gets the image drawn so far
 * and draws its result into the other of two frame buffers.
 */
class RoxLayerCombineOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val program by SetupInit { ZoomSetting() }
    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }
    private val secondFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }

    private val layerList by lazy { stateHandler.getStateModel(LayerListSettings::class.java) }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        val source = RequestBuilder.obtain(requested)
        val sourceTexture = requestSourceAsTextureOrNull(source)
        source.recycle()
        if (sourceTexture == null) {
            flagAsIncomplete()
            return null
        }
        // The list is copied under its own lock, so changes to it during drawing wait only for the
        // copy. Layers that are neither a GlRenderLayer nor a GlTextureLayer whose canDraw() holds
        // are dropped.
        val layers = layerList.layers.let { list ->
            synchronized(list) { list.mapNotNull { it.layerOrNull as? GlLayerBase }.filter { it is GlRenderLayer || it is GlTextureLayer && it.canDraw() } }
        }
        // With no layer to draw, the source goes on untouched.
        if (layers.isEmpty()) {
            return sourceTexture
        }

        var target = frameBufferTexture
        target.setSourceTexture(sourceTexture)
        try {
            target.bind(true, 0)
            program.begin()
            program.setUniformImage(sourceTexture)
            program.end()
            for (layer in layers) {
                val done = if (layer is GlTextureLayer) {
                    val image = target
                    image.unbind()
                    // With two texture layers, the first draws into the second buffer and the
                    // second back into the first, which is then returned.
                    target = if (image === frameBufferTexture) secondFrameBufferTexture else frameBufferTexture
                    target.setSourceTexture(image)
                    target.bind(true, 0)
                    layer.render(requested, image)
                } else {
                    (layer as GlRenderLayer).render(requested)
                }
                // A failed layer marks the result incomplete, but the later layers are still
                // drawn.
                if (!done) {
                    flagAsIncomplete()
                }
            }
        } finally {
            // Runs even when a layer throws, and unbinds whichever buffer is current at that
            // point.
            target.unbind()
        }
        return target
    }
}
