/*
 * Shows the current layer's time span as a bar over the video's length and lets a drag move one
 * end of it. Times are kept in nanoseconds. A touch position becomes a time through timeAt, and a
 * time becomes a position through xOf. Every change goes through setLayerTime, which clamps both
 * ends and redraws. The layer and the duration are read from the state on each use.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import kotlin.math.abs

/**
 * The slider of the sprite-duration tool: its two thumbs are the start and the end of the
 * selected layer (sticker or text) on the video's timeline; dragging one sets that time of the
 * layer.
 */
class TrimSpriteSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var controlsEnabled = true
    private var dragsStart = true

    /**
     * Null when the view's context holds no editor state. The layer then reads as null, and the
     * view draws nothing and ignores touches.
     */
    private val stateHandler: StateHandler? by lazy {
        try {
            StateHandler.fromViewContext(context)
        } catch (e: StateHandler.StateHandlerException) {
            null
        }
    }

    private val layer: SpriteLayerSettings?
        get() = stateHandler?.getStateModel(LayerListSettings::class.java)?.currentLayer as? SpriteLayerSettings

    /** The length of the video in nanoseconds (at least 1). */
    private val duration: Long
        get() = (stateHandler?.getStateModel(VideoState::class.java)?.getVideoDuration() ?: 1L).coerceAtLeast(1L)

    fun setControlsEnabled(enabled: Boolean) {
        controlsEnabled = enabled
        invalidate()
    }

    /** Sets the start and end (nanoseconds) of the selected layer, the end not before the start. */
    fun setLayerTime(startInNs: Long, endInNs: Long) {
        val layer = layer ?: return
        // The start is clamped first, so the end can then be held between it and the duration. For
        // example, with a 10 s video and an end at 4 s, dragging the start to 6 s gives start 6 s
        // and pushes the end to 6 s.
        layer.startTimeInNano = startInNs.coerceIn(0, duration)
        layer.setEndTimeInNano(endInNs.coerceIn(layer.startTimeInNano, duration))
        invalidate()
    }

    private fun timeAt(x: Float): Long {
        // At least 1 pixel, so padding wider than the view cannot make the division below fail.
        // For example, x at the middle of the content on a 10 s video gives 5 s.
        val width = (width - paddingLeft - paddingRight).coerceAtLeast(1)
        return (((x - paddingLeft) / width).coerceIn(0f, 1f) * duration).toLong()
    }

    private fun xOf(time: Long): Float =
        paddingLeft + (width - paddingLeft - paddingRight) * (time.toFloat() / duration).coerceIn(0f, 1f)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val layer = layer
        if (!controlsEnabled || layer == null) return false
        val time = timeAt(event.x)
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Only on ACTION_DOWN is the nearer thumb picked, and a tie picks the start. Later
            // move events keep dragging that same thumb. The end is capped at the duration because
            // a layer may end after the video does.
            dragsStart = abs(time - layer.startTimeInNano) <= abs(time - layer.getEndTimeInNano().coerceAtMost(duration))
        }
        if (dragsStart) {
            setLayerTime(time, layer.getEndTimeInNano())
        } else {
            setLayerTime(layer.startTimeInNano, time)
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val layer = layer ?: return
        val start = xOf(layer.startTimeInNano)
        // The end is capped so a layer that runs past the video is drawn to the right edge.
        val end = xOf(layer.getEndTimeInNano().coerceAtMost(duration))
        paint.color = if (controlsEnabled) Color.rgb(0x2A, 0x8C, 0xE0) else Color.GRAY
        canvas.drawRect(start, 0f, end, height.toFloat(), paint)
        paint.color = Color.WHITE
        // Each thumb is an 8-pixel white bar drawn just inside its end of the span.
        canvas.drawRect(start, 0f, start + 8f, height.toFloat(), paint)
        canvas.drawRect(end - 8f, 0f, end, height.toFloat(), paint)
    }
}
