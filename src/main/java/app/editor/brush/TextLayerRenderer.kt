package app.editor.brush

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import app.state2.TextListener
import render.RenderRequest
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TouchEvent
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Draws a text layer on the preview's canvas: its lines in its font, colour and alignment on its
 * background box, centred on the layer's position, turned by its rotation and mirrored while it
 * is flipped. Touch moves, scales and turns it like a sticker.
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

    // The placement when the gesture started (or a finger was added or lifted)
    private var startX = 0.0
    private var startY = 0.0
    private var startRotation = 0f
    private var startFontSize = 0.0

    init {
        setDrawsUi(true)
    }

    /**
     * The text is drawn on the canvas, not with GL.
     */
    override fun initResources(): Boolean = true

    override fun drawSprite(requested: RenderRequest) {}

    /**
     * The text's box, centred on the origin, in image pixels; sets up [textPaint] for it.
     */
    protected fun measureBox(imageWidth: Int, imageHeight: Int): RectF {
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
        val image = showState.getImageRect()
        val content = settings.getTextContent()
        val box = measureBox(image.width(), image.height())
        val padding = textPaint.textSize * BOX_PADDING

        canvas.save()
        canvas.concat(currentTransformation())
        canvas.translate((settings.r1() * image.width()).toFloat(), (settings.s1() * image.height()).toFloat())
        canvas.rotate(settings.u1())
        if (settings.x1()) {
            canvas.scale(-1f, 1f)
        }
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
        canvas.restore()
    }

    /**
     * One finger moves the text, two fingers also scale and turn it; positions are in image
     * pixels.
     */
    override fun onTransform(event: TouchEvent) {
        val image = showState.getImageRect()
        if (event.isCheckpoint()) {
            startX = settings.r1()
            startY = settings.s1()
            startRotation = settings.u1()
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
        val dx = position[0] - settings.r1() * image.width()
        val dy = position[1] - settings.s1() * image.height()
        val angle = Math.toRadians(-settings.u1().toDouble())
        return measureBox(image.width(), image.height()).contains(
            (dx * cos(angle) - dy * sin(angle)).toFloat(),
            (dx * sin(angle) + dy * cos(angle)).toFloat()
        )
    }

    /**
     * The text keeps reading the right way when the image is flipped.
     */
    open fun onTransformChanged(transformSettings: TransformSettings) {
        if (transformSettings.isHorizontalFlipped != settings.x1()) {
            settings.P0()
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
