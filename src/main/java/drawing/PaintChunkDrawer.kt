package drawing

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.opengl.GLES20
import app.shader.BrushFilter
import app.state.ZoomSetting
import brush.Brush
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.pesdk.utils.RelativeContext
import painting.PaintChunk
import texture.GlImageTexture
import texture.GlTexture
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.sqrt

/**
 * Draws the strokes of a painting: a stroke is a row of stamps of its brush (a disc of the brush
 * colour whose edge fades out by the hardness) along its points, a tenth of the brush size apart,
 * drawn with [BrushFilter] as point sprites over what the bound target holds.
 */
class PaintChunkDrawer {
    private lateinit var brushProgram: BrushFilter
    private lateinit var textureDrawProgram: ZoomSetting
    private lateinit var stampTexture: GlImageTexture

    private var chunk: PaintChunk? = null
    private var stampBrush: Brush? = null
    private var brushSize = 1f

    private val stamps: FloatBuffer =
        ByteBuffer.allocateDirect(STAMPS_PER_DRAW * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    private var stampCount = 0
    private val viewport = IntArray(4)
    private val point = FloatArray(2)
    private val nextPoint = FloatArray(2)

    /**
     * Makes the programs and the stamp texture; call on the GL thread.
     */
    fun setup() {
        brushProgram = object : BrushFilter() {}
        textureDrawProgram = ZoomSetting()
        stampTexture = GlImageTexture.LINEAR()
    }

    /**
     * Draws [paintChunk] from now on; [bufferContext] is the frame of the target, in its pixels.
     */
    fun bind(paintChunk: PaintChunk, bufferContext: RelativeContext) {
        chunk = paintChunk
        brushSize = bufferContext.toAbsoluteSize(paintChunk.brush.size).coerceAtLeast(1f)
        if (stampBrush != paintChunk.brush) {
            stampBrush = paintChunk.brush
            stampTexture.queueBitmap(createStamp(paintChunk.brush))
        }
    }

    /**
     * Draws the stamps of the bound chunk into the bound target, from [progress] on (0 = nothing
     * drawn yet). [matrix] maps points relative to the image to texture coordinates of the target,
     * t counted from its bottom row. Each stamp lowers `budget[0]` by one; when it falls below zero
     * the drawing stops.
     *
     * @return the progress reached, to go on from in the next call
     */
    fun draw(matrix: Matrix, progress: Float, budget: IntArray): Float {
        val paintChunk = chunk ?: return progress
        val count = paintChunk.points.pointCount()
        if (count == 0) return progress
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        val width = viewport[2].toFloat()
        val height = viewport[3].toFloat()
        val spacing = (brushSize / 10f).coerceAtLeast(1f)

        enableBlending()
        brushProgram.use()
        brushProgram.bindImage(stampTexture)
        brushProgram.setBrushSize(brushSize)
        brushProgram.setStepAlpha(1f)

        var position = progress - 1f
        if (progress == 0f) {
            mapPoint(paintChunk, 0, matrix, width, height, point)
            addStamp(point, width, height)
            budget[0]--
            position = 0f
        }
        var toNext = spacing
        while (budget[0] >= 0) {
            val index = position.toInt()
            if (index >= count - 1) break
            val t = position - index
            mapPoint(paintChunk, index, matrix, width, height, point)
            mapPoint(paintChunk, index + 1, matrix, width, height, nextPoint)
            val dx = nextPoint[0] - point[0]
            val dy = nextPoint[1] - point[1]
            val length = sqrt(dx * dx + dy * dy)
            val left = length * (1f - t)
            if (length <= 0f || left < toNext) {
                toNext -= left
                position = (index + 1).toFloat()
                continue
            }
            val stampT = t + toNext / length
            position = index + stampT
            point[0] += dx * stampT
            point[1] += dy * stampT
            addStamp(point, width, height)
            budget[0]--
            toNext = spacing
        }
        flushStamps()
        return position + 1f
    }

    /**
     * The program that draws [texture] (a painted stroke) over what the bound target holds.
     */
    fun textureProgram(texture: GlTexture): GlProgram {
        enableBlending()
        textureDrawProgram.use()
        textureDrawProgram.setUniformImage(texture)
        return textureDrawProgram
    }

    /**
     * Colours are premultiplied by their alpha: what is drawn covers the target by its alpha.
     */
    fun enableBlending() {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    /**
     * The pixel position in the target of the point [index] of [paintChunk], its rows counted
     * from the top.
     */
    private fun mapPoint(paintChunk: PaintChunk, index: Int, matrix: Matrix, width: Float, height: Float, out: FloatArray) {
        paintChunk.points.readPoint(index, out)
        matrix.mapPoints(out)
        out[0] *= width
        out[1] = (1f - out[1]) * height
    }

    private fun addStamp(pixel: FloatArray, width: Float, height: Float) {
        stamps.put(stampCount * 2, pixel[0] / width * 2f - 1f)
        stamps.put(stampCount * 2 + 1, pixel[1] / height * 2f - 1f)
        if (++stampCount == STAMPS_PER_DRAW) {
            flushStamps()
        }
    }

    private fun flushStamps() {
        if (stampCount == 0) return
        val location = brushProgram.getAttribute("a_position")
        stamps.position(0)
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, stamps)
        GLES20.glEnableVertexAttribArray(location)
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, stampCount)
        GLES20.glDisableVertexAttribArray(location)
        stampCount = 0
    }

    companion object {
        private const val STAMPS_PER_DRAW = 512
        private const val STAMP_SIZE = 64

        /**
         * A disc of the brush colour: full inside the hardness part of its radius, fading out to
         * the edge.
         */
        private fun createStamp(brush: Brush): Bitmap {
            val pixels = IntArray(STAMP_SIZE * STAMP_SIZE)
            val radius = STAMP_SIZE / 2f
            val solid = radius * brush.hardness.coerceIn(0f, 1f)
            val alpha = Color.alpha(brush.color)
            for (y in 0 until STAMP_SIZE) {
                for (x in 0 until STAMP_SIZE) {
                    val dx = x + 0.5f - radius
                    val dy = y + 0.5f - radius
                    val distance = sqrt(dx * dx + dy * dy)
                    val cover = when {
                        distance <= solid -> 1f
                        distance >= radius -> 0f
                        else -> (radius - distance) / (radius - solid)
                    }
                    pixels[y * STAMP_SIZE + x] = Color.argb(Math.round(alpha * cover), Color.red(brush.color), Color.green(brush.color), Color.blue(brush.color))
                }
            }
            return Bitmap.createBitmap(pixels, STAMP_SIZE, STAMP_SIZE, Bitmap.Config.ARGB_8888)
        }
    }
}
