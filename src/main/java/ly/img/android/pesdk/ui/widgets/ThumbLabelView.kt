/*
 * Floats a text bubble with a downward spike over a point near an anchor view. attachTo adds the
 * label to the window's content view and records the anchor. positionAt then turns anchor-relative
 * coordinates into translations and keeps the bubble on screen, shifting the spike so it still
 * points at the requested x. The shape in path is rebuilt whenever the size or the spike offset
 * changes.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import ly.img.android.pesdk.ui.R
import app.state2.StateHandlerOwner
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ClassUtils
import ly.img.android.pesdk.utils.MathUtils
import kotlin.math.roundToInt

class ThumbLabelView constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        AppCompatTextView(context, attrs, defStyle), StateHandlerOwner {
  private val density = context.resources.displayMetrics.density

  /**
   * In edit mode a standalone handler is built from the context instead of being looked up from
   * the view context.
   */
  override var stateHandler: StateHandler = if (!isInEditMode) StateHandler.fromViewContext(context) else StateHandler(context)
  private val path = Path()
  private var paint: Paint = Paint()

  private var offsetThumbX: Float = 0.toFloat()
  private var thumbX: Float = 0.toFloat()
  private var thumbY: Float = 0.toFloat()
  private val anchorLocation = intArrayOf(0, 0)
  private val viewLocation = intArrayOf(0, 0)
  private val screenSize = intArrayOf(0, 0)

  private var anchorView: View? = null
  private var hangInGroup: ViewGroup? = null

  init {
    paint.isAntiAlias = true

    paint.color = ClassUtils.getThemeColor(context, paintColorRes, null)

    setWillNotDraw(false)
    // The bottom padding of 15 dp is the 5 dp used on the other edges plus the 10 dp spike drawn
    // below the text strip.
    setPadding(
        (10 * density).roundToInt(),
        (5 * density).roundToInt(),
        (10 * density).roundToInt(),
        (15 * density).roundToInt()
    )

    setTextColor(ClassUtils.getThemeColor(context, textColorRes, null))
  }

  private fun getScreenMaxPos(): IntArray {
    val displayMetrics = context.resources.displayMetrics
    screenSize[0] = displayMetrics.widthPixels
    screenSize[1] = displayMetrics.heightPixels
    return screenSize
  }

  // Label box with a spike at the bottom pointing to the thumb position
  @Synchronized
  private fun updatePath() {
    val spikeSize = (10 * density)
    val spikeWidth = density * 20
    val stripHeight = height - spikeSize

    val startX = width / 2f + offsetThumbX
    path.reset()
    path.moveTo(0f, 0f)
    path.lineTo(width.toFloat(), 0f)
    path.lineTo(width.toFloat(), stripHeight)
    // The corners of the spike base are clamped to the box, so a spike shifted near an edge
    // narrows instead of reaching past the label.
    path.lineTo(MathUtils.clamp(startX + spikeWidth / 2, 0f, width.toFloat()), stripHeight)
    path.lineTo(startX, height.toFloat())
    path.lineTo(MathUtils.clamp(startX - spikeWidth / 2, 0f, width.toFloat()), stripHeight)
    path.lineTo(0f, stripHeight)
    path.lineTo(0f, 0f)
    path.close()
  }

  private fun setHangIn(viewGroup: ViewGroup?) {
    // The view leaves its old parent first because Android refuses to add a view that already has
    // a parent.
    hangInGroup?.removeView(this)
    hangInGroup = viewGroup
    hangInGroup?.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
  }

  private fun setOffsetThumbX(offsetThumbX: Float) {
    if (offsetThumbX != this.offsetThumbX) {
      this.offsetThumbX = offsetThumbX
      updatePath()
    }
  }

  fun detach() {
    setHangIn(null /* detach from parent */)
    anchorView = null
  }

  fun showText(str: String, x: Float, y: Float) {
    text = str
    positionAt(x, y)
  }

  fun positionAt(x: Float, y: Float) {
    anchorView?.getLocationOnScreen(anchorLocation)
    this.getLocationOnScreen(viewLocation)

    val maxPos = getScreenMaxPos()

    // Keeps half the label width inside the screen. Example: screen width 1080, label width 200,
    // anchor at screen x 40 give bounds 60 to 940; x = 20 becomes 60, so the spike offset is -40.
    val trimPos = MathUtils.clamp(x,
        0f - anchorLocation[0] + width / 2f,
        maxPos[0] - width / 2f - anchorLocation[0])

    thumbX = trimPos
    thumbY = y
    setOffsetThumbX(x - trimPos)

    // viewLocation minus this.x gives the parent's screen origin, so px is the anchor's x in
    // parent coordinates.
    val px = anchorLocation[0] + this.x - viewLocation[0]
    val py = anchorLocation[1] + this.y - viewLocation[1]

    translationX = px + trimPos - width / 2f
    // Subtracting height places the bottom edge, where the spike tip is, at y.
    translationY = py + y - height
  }

  override fun onDraw(canvas: Canvas) {
    // The bubble is drawn first so that the text appears on top of it.
    canvas.drawPath(path, paint)
    super.onDraw(canvas)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    updatePath()
  }

  companion object {

    @JvmField
    var paintColorRes = R.color.editor_accent
    @JvmField
    var textColorRes = R.color.editor_text

    @JvmStatic
    fun from(view: View) = attachTo(view)

    /**
     * Attach a label to the content view of the root view, anchored to the given view.
     */
    fun attachTo(view: View, text: String? = null): ThumbLabelView {
      // If the root has no content view, the label is still created but is not added to any
      // parent.
      val viewGroup = view.rootView.findViewById<View>(android.R.id.content) as ViewGroup?
      val thumbLabelView = ThumbLabelView(view.context)
      thumbLabelView.text = text.orEmpty()

      thumbLabelView.setHangIn(viewGroup)
      thumbLabelView.anchorView = view

      return thumbLabelView
    }
  }
}
