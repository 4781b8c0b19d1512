/*
 * Maps the video's duration linearly onto the width between the paddings: timeAt turns a touch x
 * into a time, and xOf turns a time back into x. On touch down the thumb nearer to the touched
 * time is picked. It stays picked until the next down, and every event of the gesture moves it
 * through TrimSettings' limited setters, calls onThumbDragged and redraws. onDraw reads the
 * clamped start, end and play position afresh on each pass. Both states are fetched lazily through
 * the state handler of the view's context.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.state2.StateHandlerProvider
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import kotlin.math.abs

/**
 * The trim slider of a video: its two thumbs are the start and the end of [TrimSettings] on the
 * video's timeline, the line between them is [VideoState]'s play position.
 */
class TrimSlider @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : View(context, attrs), StateHandlerProvider {

  enum class DraggingThump { START, END }

  /** Called with the thumb that is dragged. */
  var onThumbDragged: (DraggingThump) -> Unit = TrimSliderNoOpCallback

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  /**
   * The thumb that the current gesture moves; it is set only on ACTION_DOWN.
   */
  private var dragging = DraggingThump.START
  private val trimSettings by lazy { TrimSettingsStateProvider(this)() as TrimSettings }
  private val videoState by lazy { VideoStateProvider(this)() as VideoState }

  override fun getStateHandler(): StateHandler = StateHandler.fromViewContext(context)

  /**
   * Kept at least 1, so xOf never divides by zero.
   */
  private val duration get() = trimSettings.videoDuration.coerceAtLeast(1L)

  /**
   * The width is at least 1 and the fraction is clamped, so touches beyond the edges give 0 or the
   * full duration. E.g. paddings 10, width 210, duration 10000, x 60: (60 - 10) / 200 = 0.25,
   * which gives 2500.
   */
  private fun timeAt(x: Float): Long =
    (((x - paddingLeft) / (width - paddingLeft - paddingRight).coerceAtLeast(1)).coerceIn(0f, 1f) * duration).toLong()

  private fun xOf(time: Long): Float =
    paddingLeft + (width - paddingLeft - paddingRight) * (time.toFloat() / duration).coerceIn(0f, 1f)

  override fun onTouchEvent(event: MotionEvent): Boolean {
    val time = timeAt(event.x)
    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
      // Ties go to the start thumb, so when start and end sit at the same time every touch picks
      // the start.
      dragging = if (abs(time - trimSettings.clampedStartTime) <= abs(time - trimSettings.clampedTime)) DraggingThump.START else DraggingThump.END
    }
    if (dragging == DraggingThump.START) trimSettings.setStartTimeLimited(time) else trimSettings.setEndTimeLimited(time)
    onThumbDragged(dragging)
    invalidate()
    return true
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val start = xOf(trimSettings.clampedStartTime)
    val end = xOf(trimSettings.clampedTime)
    paint.color = Color.rgb(0x2A, 0x8C, 0xE0)
    canvas.drawRect(start, 0f, end, height.toFloat(), paint)
    paint.color = Color.WHITE
    // The thumbs are 8 px bars drawn inside the selected span: the start bar lies right of its
    // edge and the end bar left of its edge.
    canvas.drawRect(start, 0f, start + 8f, height.toFloat(), paint)
    canvas.drawRect(end - 8f, 0f, end, height.toFloat(), paint)
    // The play position is clamped by xOf like the thumbs and drawn as a 2 px white line.
    val position = xOf(videoState.playbackPosition)
    canvas.drawRect(position - 1f, 0f, position + 1f, height.toFloat(), paint)
  }
}
