package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.state.ZoomSetting
import ly.img.android.pesdk.backend.layer.base.GlRenderLayer
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import render.RenderRequest
import render.RequestBuilder
import texture.GlFrameBufferTexture
import texture.GlTexture

/**
 * Draws the GL layers of [LayerListSettings] (brush strokes, stickers, text designs ...), in list
 * order, over the image of the chain.
 */
class RoxLayerCombineOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val program by SetupInit { ZoomSetting() }
    private val frameBufferTexture by SetupInit {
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
        val layers = layerList.layers.let { list ->
            synchronized(list) { list.mapNotNull { it.layerOrNull as? GlRenderLayer } }
        }
        if (layers.isEmpty()) {
            return sourceTexture
        }

        frameBufferTexture.setSourceTexture(sourceTexture)
        try {
            frameBufferTexture.bind(true, 0)
            program.begin()
            program.setUniformImage(sourceTexture)
            program.end()
            for (layer in layers) {
                if (!layer.render(requested)) {
                    flagAsIncomplete()
                }
            }
        } finally {
            frameBufferTexture.unbind()
        }
        return frameBufferTexture
    }
}
