package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Color
import android.graphics.RectF
import android.opengl.GLES20
import app.state.ZoomSetting
import geometry.MultiRect
import geometry.TransformMatrix
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import render.RenderRequest
import render.RequestBuilder
import texture.GlTexture
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt

/**
 * The end of the preview chain: draws the image onto the preview's surface, where the combined
 * transformation of [EditorShowState] (the turn and flip of the crop, then the canvas) puts it,
 * and tells the show state that the preview rendered.
 * While the colour pipette is selected, it hands the pixels of the screen around the pipette to
 * [ColorPipetteState] when the pipette asks for a sample.
 */
class RoxScreenOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val shape by SetupInit { GlRect() }
    private val program by SetupInit { ZoomSetting() }

    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val pipetteState by lazy { stateHandler.getStateModel(ColorPipetteState::class.java) }
    private val pipetteBuffer = ByteBuffer.allocateDirect(PIPETTE_SAMPLE_SIZE * PIPETTE_SAMPLE_SIZE * 4).order(ByteOrder.nativeOrder())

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

        val transformation = showState.combinedTransform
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
            if (pipetteState.selected && pipetteState.hasPosition() && pipetteState.takeRequest()) {
                samplePipette(transformation, screenHeight)
            }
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

    /**
     * Reads the square of the screen around the pipette, the pipette's pixel in its middle, and
     * hands it to the pipette state, rows from the top.
     */
    private fun samplePipette(transformation: TransformMatrix, screenHeight: Int) {
        val point = floatArrayOf(pipetteState.positionX, pipetteState.positionY)
        transformation.mapPoints(point)
        val size = PIPETTE_SAMPLE_SIZE
        val left = point[0].roundToInt() - size / 2
        val top = point[1].roundToInt() - size / 2
        pipetteBuffer.position(0)
        // The rows of the surface are counted from its bottom.
        GLES20.glReadPixels(left, screenHeight - top - size, size, size, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pipetteBuffer)
        val pixels = IntArray(size * size)
        for (row in 0 until size) {
            for (column in 0 until size) {
                val index = ((size - 1 - row) * size + column) * 4
                pixels[row * size + column] = Color.argb(
                    pipetteBuffer.get(index + 3).toInt() and 0xFF,
                    pipetteBuffer.get(index).toInt() and 0xFF,
                    pipetteBuffer.get(index + 1).toInt() and 0xFF,
                    pipetteBuffer.get(index + 2).toInt() and 0xFF
                )
            }
        }
        pipetteState.updateBitmap(pixels, size, size)
    }

    companion object {
        private const val MAX_TEXTURE_SIZE = 4096

        /**
         * The side of the square the pipette samples, odd so that it has a middle.
         */
        private const val PIPETTE_SAMPLE_SIZE = 9
    }
}
