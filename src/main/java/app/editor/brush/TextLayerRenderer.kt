package app.editor.brush

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.opengl.GLES20
import android.text.TextPaint
import app.shader.StickerProgram
import app.state2.TextListener
import geometry.TransformMatrix
import ly.img.android.opengl.canvas.LayerRect
import render.RenderRequest
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TouchEvent
import texture.GlTextureBitmap
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Draws a text layer on the preview's canvas: its lines in its font, colour and alignment on its
 * background box, centred on the layer's position, turned by its rotation and mirrored while it
 * is flipped. An export draws the same box as a sprite, like a sticker. Touch moves, scales and
 * turns it like a sticker.
 */
open class TextLayerRenderer(stateHandler: StateHandler, protected val settings: TextLayerSettings) :
    LayerRenderer(stateHandler, settings), TextListener {

    companion object {
        /**
         * A text may have several lines; without it the text tool filters line breaks out.
         */
        @JvmField
        var multilineEnabled = true

        /**
         * The room around the text inside its box, as a part of the font size.
         */
        private const val BOX_PADDING = 0.25f
    }

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val boxPaint = Paint()

    // The export draws on the GL thread with paints of its own
    private val spriteTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val spriteBoxPaint = Paint()
    private lateinit var texture: GlTextureBitmap
    private lateinit var layerRect: LayerRect
    private lateinit var stickerProgram: StickerProgram

    // The placement when the gesture started (or a finger was added or lifted)
    private var startX = 0.0
    private var startY = 0.0
    private var startRotation = 0f
    private var startFontSize = 0.0

    init {
        setDrawsUi(true)
    }

    override fun initResources(): Boolean {
        layerRect = LayerRect()
        texture = GlTextureBitmap(1, 1)
        texture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        stickerProgram = StickerProgram()
        stickerProgram.setBlendingEnabled(true)
        return true
    }

    /**
     * The preview's canvas draws the text ([onDraw]); an export draws the text's box into a
     * bitmap at the request's scale and that as a sprite, placed like the canvas places it.
     */
    override fun drawSprite(requested: RenderRequest) {
        if (requested.isPreview) return
        val image = showState.getImageRect()
        val box = measureBox(image.width(), image.height(), spriteTextPaint)
        val scale = requested.transformation.mapRadius(1f) * requested.width / requested.region.width()
        texture.setSize(ceil(box.width() * scale).toInt(), ceil(box.height() * scale).toInt())
        val canvas = texture.lockCanvas() ?: return markIncomplete()
        try {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR)
            canvas.scale(scale, scale)
            canvas.translate(-box.left, -box.top)
            drawBox(canvas, box, spriteTextPaint, spriteBoxPaint)
        } finally {
            texture.unlockCanvasAndPost()
        }

        val matrix = TransformMatrix.obtain()
        if (settings.isHorizontalFlipped()) {
            matrix.postScale(-1f, 1f)
        }
        matrix.postRotate(settings.getRotation())
        matrix.postTranslate((settings.getNormalizedX() * image.width()).toFloat(), (settings.getNormalizedY() * image.height()).toFloat())
        matrix.postConcat(requested.transformation)
        layerRect.setShape(box, matrix, requested.region)
        matrix.reset()
        // The whole sprite lies inside its background: no stripes
        layerRect.setBackgroundShape(box, matrix, box)
        matrix.recycle()
        stickerProgram.useTextureType(texture.textureType)
        layerRect.enable(stickerProgram)
        stickerProgram.setApplyMask(0)
        stickerProgram.bindImage(texture)
        stickerProgram.setColorFilter(settings.getColorMatrix())
        layerRect.draw()
        layerRect.disable()
    }

    /**
     * The text's box, centred on the origin, in image pixels; sets up [textPaint] for it.
     */
    protected fun measureBox(imageWidth: Int, imageHeight: Int, textPaint: TextPaint = this.textPaint): RectF {
        val content = settings.getTextContent()
        textPaint.typeface = content.fontAsset.typeface
        textPaint.textSize = (settings.getFontSize() * min(imageWidth, imageHeight)).toFloat()
        textPaint.color = content.textColor
        val lines = content.text.split('\n')
        val halfWidth = lines.maxOf { textPaint.measureText(it) } / 2 + textPaint.textSize * BOX_PADDING
        val halfHeight = textPaint.fontSpacing * lines.size / 2 + textPaint.textSize * BOX_PADDING
        return RectF(-halfWidth, -halfHeight, halfWidth, halfHeight)
    }

    override fun onDraw(canvas: Canvas) {
        if (!isInTimeRange()) return
        val image = showState.getImageRect()
        val box = measureBox(image.width(), image.height())

        canvas.save()
        canvas.concat(currentTransformation())
        canvas.translate((settings.getNormalizedX() * image.width()).toFloat(), (settings.getNormalizedY() * image.height()).toFloat())
        canvas.rotate(settings.getRotation())
        if (settings.isHorizontalFlipped()) {
            canvas.scale(-1f, 1f)
        }
        drawBox(canvas, box, textPaint, boxPaint)
        canvas.restore()
    }

    /**
     * Draws the text's [box] (from [measureBox] with [textPaint]) centred on the canvas' origin.
     */
    private fun drawBox(canvas: Canvas, box: RectF, textPaint: TextPaint, boxPaint: Paint) {
        val content = settings.getTextContent()
        val padding = textPaint.textSize * BOX_PADDING
        boxPaint.color = content.backgroundColor
        canvas.drawRect(box, boxPaint)

        val textWidth = box.width() - 2 * padding
        var baseline = box.top + padding - textPaint.fontMetrics.ascent
        for (line in content.text.split('\n')) {
            val lineWidth = textPaint.measureText(line)
            val x = when (content.align) {
                Paint.Align.LEFT -> -textWidth / 2
                Paint.Align.RIGHT -> textWidth / 2 - lineWidth
                else -> -lineWidth / 2
            }
            canvas.drawText(line, x, baseline, textPaint)
            baseline += textPaint.fontSpacing
        }
    }

    /**
     * One finger moves the text, two fingers also scale and turn it; positions are in image
     * pixels.
     */
    override fun onTransform(event: TouchEvent) {
        val image = showState.getImageRect()
        if (event.isCheckpoint()) {
            startX = settings.getNormalizedX()
            startY = settings.getNormalizedY()
            startRotation = settings.getRotation()
            startFontSize = settings.getFontSize()
        } else {
            val diff = event.obtainTransformDifference()
            settings.setPosition(
                startX + diff.xDiff / image.width(),
                startY + diff.yDiff / image.height(),
                startRotation + diff.angleDiff,
                startFontSize * diff.scale
            )
            diff.recycle()
        }
    }

    /**
     * Whether the tap hit the text's box.
     */
    override fun onSingleTap(event: TouchEvent): Boolean {
        val image = showState.getImageRect()
        val position = event.getPosition(0)
        val dx = position[0] - settings.getNormalizedX() * image.width()
        val dy = position[1] - settings.getNormalizedY() * image.height()
        val angle = Math.toRadians(-settings.getRotation().toDouble())
        return measureBox(image.width(), image.height()).contains(
            (dx * cos(angle) - dy * sin(angle)).toFloat(),
            (dx * sin(angle) + dy * cos(angle)).toFloat()
        )
    }

    /**
     * The text keeps reading the right way when the image is flipped.
     */
    open fun onTransformChanged(transformSettings: TransformSettings) {
        if (transformSettings.isHorizontalFlipped != settings.isHorizontalFlipped()) {
            settings.flipHorizontal()
        }
    }

    /**
     * Any change of the layer's settings draws the preview's canvas again.
     */
    override fun onText(text: String) {
        notifyShowStateChanged()
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.addListener(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeListener(this)
    }
}
