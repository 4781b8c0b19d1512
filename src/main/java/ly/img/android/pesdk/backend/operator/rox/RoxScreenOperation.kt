package ly.img.android.pesdk.backend.operator.rox

import android.graphics.RectF
import android.opengl.GLES20
import app.state.ZoomSetting
import geometry.MultiRect
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import render.RenderRequest
import render.RequestBuilder
import texture.GlTexture
import kotlin.math.roundToInt

/**
 * The end of the preview chain: draws the image onto the preview's surface, where the canvas
 * transformation of [EditorShowState] puts it, and tells the show state that the preview rendered.
 */
class RoxScreenOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val shape by SetupInit { GlRect() }
    private val program by SetupInit { ZoomSetting() }

    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        val screenWidth = showState.screenWidth
        val screenHeight = showState.screenHeight
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glViewport(0, 0, screenWidth, screenHeight)
        GLES20.glClearColor(0f, 0f, 0f, if (showState.needsTransparentBackground()) 0f else 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        val imageRect = showState.getImageRect()
        if (screenWidth <= 0 || screenHeight <= 0 || imageRect.width() <= 1 || imageRect.height() <= 1) {
            flagAsIncomplete()
            return null
        }

        val transformation = showState.getCanvasTransformation()
        val onScreen = MultiRect.obtainFromRect(imageRect)
        transformation.mapRect(onScreen)

        // The image is asked for at the size it has on the screen, at most at its own size.
        val source = RequestBuilder.obtain(requested)
            .setRegion(onScreen)
            .setSize(
                onScreen.width().roundToInt().coerceIn(1, minOf(imageRect.width(), MAX_TEXTURE_SIZE)),
                onScreen.height().roundToInt().coerceIn(1, minOf(imageRect.height(), MAX_TEXTURE_SIZE))
            )
            .setTransformation(transformation)
        val texture = requestSourceAsTextureOrNull(source)
        source.recycle()

        if (texture != null) {
            // The screen region with top and bottom swapped, so that the image's top is drawn at the
            // top of the surface.
            shape.setShape(onScreen, RectF(0f, screenHeight.toFloat(), screenWidth.toFloat(), 0f))
            shape.enable(program)
            program.setUniformImage(texture)
            shape.draw()
            shape.disable()
        } else {
            flagAsIncomplete()
        }
        onScreen.recycle()
        transformation.recycle()

        if (!isIncomplete) {
            showState.onPreviewRendered()
        }
        return null
    }

    companion object {
        private const val MAX_TEXTURE_SIZE = 4096
    }
}
