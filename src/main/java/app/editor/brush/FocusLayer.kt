package app.editor.brush

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import core.AppContext
import geometry.MultiRect
import geometry.TransformMatrix
import ly.img.android.pesdk.backend.layer.base.k_2
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.b_2
import ly.img.android.pesdk.utils.c_2
import ly.img.android.pesdk.utils.r0_2
import ly.img.android.pesdk.utils.s0_2
import ly.img.android.pesdk.utils.s_2
import ly.img.android.pesdk.utils.z0_2
import res.Drawables
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

public open class FocusLayer(stateHandler: b_2) : k_2(stateHandler) {

  /**
   * Starts at 0, so nothing is drawn until the handles are first shown.
   */
  private var animationFraction: Float = 0.0F
  // Fades the handles out after a delay.
  private val animator: ValueAnimator = ValueAnimator.ofFloat(1.0F, 0.0F).apply {
    duration = fadeDuration
    startDelay = initialDelay
    addUpdateListener {
      // The value runs from 1 to 0. Anything that is not a Float counts as 0, which hides the
      // handles.
      animationFraction = (it.animatedValue as? Float) ?: 0.0F
      i()
    }
  }

  private val strokePaint: Paint = Paint().apply {
    style = Paint.Style.STROKE
    // This alpha of 0x60 is replaced before every draw by the animated alpha.
    color = 0x60FFFFFF
    isAntiAlias = true
    isFilterBitmap = true
  }
  private val ovalBounds = RectF()

  private val focusSettings = stateHandler.getStateModel(FocusSettings::class.java) as FocusSettings
  private val centerHandle =
    c_2.d(AppContext.getResources(), Drawables.FOCUS_CENTER)

  private var touchZone: TouchZone = TouchZone.NONE

  private val edgeHandle =
    c_2.d(AppContext.getResources(), Drawables.FOCUS_EDGE)

  private val transformMatrix = TransformMatrix.permanent()
  private val handleBounds = RectF()

  private val focusRect: s0_2 = s0_2.O.a()
  private val displayRect: s0_2 = s0_2.O.a()

  private fun updateRects() {
    val imageRect = h().a0()
    focusRect.y0(v, imageRect.width(), imageRect.height())
    displayRect.y0(v, imageRect.width(), imageRect.height())

  }

  protected fun isTouchInInnerRadius(screenTouchPos: FloatArray): Boolean {
    val radius: Float = when (focusSettings.Q0()) {
      FocusSettings.b_2.RADIAL -> abs(
        focusRect.M() - z0_2.c(
          screenTouchPos[0],
          screenTouchPos[1],
          focusRect.I(),
          focusRect.J()
        )
      )
      FocusSettings.b_2.MIRRORED -> {
        mapPointsRotated(
          focusRect.I(), focusRect.J(),
          -focusRect.L(),
          floatArrayOf(
            screenTouchPos[0],
            screenTouchPos[1]
          )
        ).let {
          // The point was rotated back by -rotation, so the two lines lie at centerY ± radius. The
          // nearer line decides the hit.
          kotlin.math.min(
            abs(it[1] - focusRect.J() + focusRect.M()),
            abs(it[1] - focusRect.J() - focusRect.M())
          )
        }
      }
      // These modes have no inner handle, so a touch never hits it.
      FocusSettings.b_2.LINEAR, FocusSettings.b_2.NO_FOCUS, FocusSettings.b_2.GAUSSIAN -> return false
    }
    // The hit threshold is touchRadius scaled by t, e.g. 24 * 3 = 72.
    return touchRadius * t >= radius
  }

  protected fun isTouchInOuterRadius(touchPos: FloatArray): Boolean {
    // These are the two edge-handle points at ± G() along the rotated vertical axis.
    val it = mapPointsRotated(
      focusRect.I(), focusRect.J(),
      focusRect.L(),
      floatArrayOf(
        focusRect.I(),
        focusRect.J() - focusRect.G(),
        focusRect.I(),
        focusRect.J() + focusRect.G()
      )
    )
    var radius = z0_2.c(
      touchPos[0],
      touchPos[1],
      it[0],
      it[1]
    )
    // LINEAR draws only one edge handle, so only the first point counts for it.
    if (focusSettings.Q0() != FocusSettings.b_2.LINEAR) {
      radius = z0_2.c(
        touchPos[0],
        touchPos[1],
        it[2],
        it[3]
      ).coerceAtMost(radius)
    }
    return touchRadius * t >= radius
  }

  protected fun setHandlesVisible(visible: Boolean): Unit {
    if (visible) {
      // Cancel before setting the fraction so no later animator update can lower it again.
      animator.cancel()
      animationFraction = 1.0F
    } else {
      // Restart the fade from full opacity. The handles stay fully visible for initialDelay (2000
      // ms), then fade out over fadeDuration (500 ms).
      animationFraction = 1.0F
      // Cancelling first makes the start delay count from this call, not from an earlier hide.
      animator.cancel()
      animator.start()
    }
    i()
  }

  private fun drawCenterHandle(
    canvas: Canvas,
    centerX: Float,
    centerY: Float,
    centerRotation: Float,
    yOffset: Float
  ): Unit {
    canvas.save()
    transformMatrix.reset()
    transformMatrix.setRotate(centerRotation, centerX, centerY)
    canvas.concat(transformMatrix)
    // The half-size is capped by yOffset. A 64 px handle with a radius of 20 is drawn 40x40, so it
    // never spills past the radius.
    val imageWidth = (centerHandle.width / 2.0F).coerceAtMost(yOffset)
    val imageHeight = (centerHandle.height / 2.0F).coerceAtMost(yOffset)
    handleBounds.set(
      centerX - imageWidth, centerY - imageHeight,
      centerX + imageWidth, centerY + imageHeight
    )
    canvas.drawBitmap(centerHandle, null, handleBounds, strokePaint)
    canvas.restore()
  }

  private fun drawEdgeHandle(
    canvas: Canvas,
    centerX: Float,
    centerY: Float,
    centerRotation: Float,
    yOffset: Float,
    anchor: Anchor
  ): Unit {
    canvas.save()
    transformMatrix.reset()
    transformMatrix.setRotate(centerRotation, centerX, centerY)
    canvas.concat(transformMatrix)
    when (anchor) {
      Anchor.CENTER -> handleBounds.set(
        centerX - edgeHandle.width / 2.0F,
        centerY - edgeHandle.height / 2.0F - yOffset,
        centerX + edgeHandle.width / 2.0F,
        centerY + edgeHandle.height / 2.0F - yOffset
      )
      Anchor.BOTTOM -> handleBounds.set(
        centerX - edgeHandle.width / 2.0F,
        centerY - edgeHandle.height - yOffset,
        centerX + edgeHandle.width / 2.0F,
        centerY - yOffset
      )
    }
    canvas.drawBitmap(edgeHandle, null, handleBounds, strokePaint)
    canvas.restore()
  }

  fun showFocusHandles(): Unit {
    setHandlesVisible(true)
  }

  fun redraw(): Unit {
    l()
  }

  fun onTouchEnd(): Unit {
    // With NO_FOCUS no fade is started.
    if (focusSettings.Q0() != FocusSettings.b_2.NO_FOCUS) {
      setHandlesVisible(false)
    }
    l()
  }

  @Synchronized
  protected fun mapPointsRotated(
    offsetX: Float,
    offsetY: Float,
    rotation: Float,
    points: FloatArray
  ): FloatArray {
    // Results are written into points, and the same array is returned. transformMatrix is shared
    // with the drawing helpers.
    transformMatrix.let {
      it.reset()
      it.setRotate(rotation, offsetX, offsetY)
      it.mapPoints(points)
    }
    return points
  }

  override fun c(canvas: Canvas) {
    if (u && visibleModes.contains(focusSettings.Q0())) {

      updateRects()

      displayRect.let { tv ->
        tv.m0(
          focusSettings.U0(),
          focusSettings.V0(),
          focusSettings.O0(),
          focusSettings.R0(),
          focusSettings.M0()
        )
        val centerX = tv.I()
        val centerY = tv.J()
        val centerRotation = tv.L()
        val radius = tv.M()
        val roundness = tv.G()
        // At a fraction of 0 the fade has finished and no handle is drawn.
        if (animationFraction > 0) {
          strokePaint.strokeWidth = 2 * t
          // At most 128: a fraction of 0.5 gives 64.
          strokePaint.alpha = (128 * animationFraction).roundToInt()
          when (focusSettings.Q0()) {
            FocusSettings.b_2.LINEAR -> {
              // Five times the larger side, e.g. 1080x1920 gives 9600, so the line ends lie far
              // outside that area at any rotation.
              val length = max(
                w.width(),
                w.height()
              ) * 5.0F
              val lineCoords = mapPointsRotated(
                centerX, centerY,
                centerRotation,
                floatArrayOf(
                  centerX - length,
                  centerY,
                  centerX + length,
                  centerY
                )
              )
              drawCenterHandle(canvas, centerX, centerY, centerRotation, radius)
              canvas.drawLine(
                lineCoords[0],
                lineCoords[1],
                lineCoords[2],
                lineCoords[3],
                strokePaint
              )
              drawEdgeHandle(canvas, centerX, centerY, centerRotation, roundness, Anchor.CENTER)
            }
            FocusSettings.b_2.RADIAL -> {
              ovalBounds.set(
                centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius
              )
              canvas.drawOval(ovalBounds, strokePaint)
              drawCenterHandle(canvas, centerX, centerY, centerRotation, radius)
              drawEdgeHandle(canvas, centerX, centerY, centerRotation, roundness, Anchor.BOTTOM)
              drawEdgeHandle(
                canvas,
                centerX,
                centerY,
                centerRotation + 180F,
                roundness,
                Anchor.BOTTOM
              )
            }
            FocusSettings.b_2.MIRRORED -> {
              val length = max(
                w.width(),
                w.height()
              ) * 5.0F
              val lineCoords = mapPointsRotated(
                centerX, centerY,
                centerRotation,
                floatArrayOf(
                  centerX - length, centerY - radius, centerX + length, centerY - radius,
                  centerX - length, centerY + radius, centerX + length, centerY + radius
                )
              )
              canvas.drawLine(
                lineCoords[0],
                lineCoords[1],
                lineCoords[2],
                lineCoords[3],
                strokePaint
              )
              canvas.drawLine(
                lineCoords[4],
                lineCoords[5],
                lineCoords[6],
                lineCoords[7],
                strokePaint
              )
              drawCenterHandle(canvas, centerX, centerY, centerRotation, radius)
              drawEdgeHandle(canvas, centerX, centerY, centerRotation, roundness, Anchor.BOTTOM)
              drawEdgeHandle(
                canvas,
                centerX,
                centerY,
                centerRotation + 180F,
                roundness,
                Anchor.BOTTOM
              )
            }
            else -> {}
          }
        }
      }
    }
  }

  override fun equals(other: Any?): Boolean {
    // Any two instances of the same class are equal. hashCode follows the same rule.
    if (other != null && javaClass == other.javaClass) {
      return true
    }
    return false
  }

  override fun hashCode(): Int =
    javaClass.hashCode()

  protected enum class TouchZone {
    NONE, INNER_RADIUS, OUTER_RADIUS;
  }

  protected enum class Anchor {
    CENTER, BOTTOM;
  }

  override fun k(showState: EditorShowState?): Unit {
    super.k(showState)
  }

  override fun q(): Boolean = false

  override fun s(rect: Rect): Unit =
    l()


  override fun t(): Unit {
    super.t()
    i()
  }

  override fun u(): Unit {
    super.u()
    i()
  }

  override fun w(event: r0_2): Unit {
    if (u && visibleModes.contains(focusSettings.Q0())) {
      when (event.z()) {
        MotionEvent.ACTION_DOWN -> setHandlesVisible(true)
        MotionEvent.ACTION_UP -> setHandlesVisible(false)
      }
      updateRects()
      val screenEvent = event.F()
      if (event.J()) {
        focusRect.m0(
          focusSettings.U0(),
          focusSettings.V0(),
          focusSettings.O0(),
          focusSettings.R0(),
          focusSettings.M0()
        )
        // The zone is chosen only here, and only with a single pointer. With more pointers the
        // previous zone is kept.
        if (event.C() == 1) {
          touchZone = screenEvent.getPosition(0).let {
            getTouchZone(it)
          }
          // The same condition is repeated for each move below, so both must stay in step.
          if (touchZone == TouchZone.INNER_RADIUS && focusSettings.Q0() == FocusSettings.b_2.RADIAL || touchZone == TouchZone.OUTER_RADIUS) {
            screenEvent.U(
              focusRect.I(),
              focusRect.J()
            )
          }
        }
      } else {
        // displayRect is reset from focusRect on every move, so each diff applies to that captured
        // state and not to the previous move's result.
        displayRect.q0(
          focusRect.V(),
          focusRect.W(),
          focusRect.Z(),
          focusRect.T(),
          focusRect.Y()
        )
        if (touchZone == TouchZone.INNER_RADIUS && focusSettings.Q0() == FocusSettings.b_2.RADIAL || touchZone == TouchZone.OUTER_RADIUS) {
          screenEvent.U(
            focusRect.I(),
            focusRect.J()
          )
        }
        val diff = screenEvent.obtainTransformDifference()
        when (touchZone) {
          TouchZone.OUTER_RADIUS -> {
            displayRect.k0(
              displayRect.L() + diff.s
            )
            displayRect.g0(
              displayRect.G() + diff.r
            )
            // LINEAR keeps its radius at half the roundness, e.g. 200 gives 100.
            if (focusSettings.Q0() == FocusSettings.b_2.LINEAR) {
              displayRect.l0(
                displayRect.G() / 2
              )
            }
          }
          TouchZone.INNER_RADIUS -> {
            if (focusSettings.Q0() == FocusSettings.b_2.RADIAL) {
              displayRect.l0(
                displayRect.M() + diff.r
              )
            } else if (focusSettings.Q0() == FocusSettings.b_2.MIRRORED) {
              mapPointsRotated(
                focusRect.I(), focusRect.J(),
                v.rotationOffset(-focusRect.L()),
                floatArrayOf(diff.w, diff.x, diff.y, diff.z)
              ).let { point ->
                // Which line was grabbed depends on the side of the center and on flipping.
                ((point[3] < focusRect.J()) != v.isFlipped).let {
                  // The sign depends on which line was grabbed, so dragging either line outward
                  // widens the band.
                  val destStart = (if (it) point[3] else point[1]) - (if (it) point[1] else point[3])
                  displayRect.l0(
                    displayRect.M() + destStart
                  )
                }
              }
            }
          }
          else -> {
            displayRect.i0(diff.t, diff.u)
            displayRect.k0(
              displayRect.L() + diff.s
            )
            displayRect.l0(displayRect.M() * diff.v)
            displayRect.g0(
              displayRect.G() * diff.v
            )
            // Keep the focus center inside the transformed stage rect.
            val transformedRect = h().p0(
              v,
              MultiRect.obtainFromDefaultPool()
            )
            val newX = s_2.b(
              displayRect.I(), transformedRect.left,
              transformedRect.right
            )
            val newY = s_2.b(
              displayRect.J(), transformedRect.top,
              transformedRect.bottom
            )
            val difX = newX - displayRect.I()
            val difY = newY - displayRect.J()
            // Shift focusRect by the same clamp so the next move's reset starts from the clamped
            // center. For example, I() = 1200 with right = 1080 gives difX = -120.
            if (difX != 0.0F || difY != 0.0F) {
              focusRect.f0(
                focusRect.I() + difX, focusRect.J() + difY
              )
            }
            // Return the pooled rect once its bounds have been read.
            transformedRect.recycle()
            displayRect.h0(newX, newY)
          }
        }
        focusSettings.c1(
          displayRect.O(),
          displayRect.P(),
          displayRect.Y(),
          displayRect.R(),
          displayRect.N()
        )
        diff.b()
      }
      screenEvent.b()
      l()
    }
  }

  override fun x(event: r0_2): Boolean = false

  protected fun getTouchZone(screenTouchPos: FloatArray): TouchZone {
    // Outer is tested first, so when both zones match, the edge handle wins.
    if (isTouchInOuterRadius(screenTouchPos)) {
      return TouchZone.OUTER_RADIUS
    } else if (isTouchInInnerRadius(screenTouchPos)) {
      return TouchZone.INNER_RADIUS
    } else {
      return TouchZone.NONE
    }
  }

  companion object {
    @JvmField
    var initialDelay: Long = 2000L
    @JvmField
    var fadeDuration: Long = 500L
    @JvmField
    var touchRadius: Float = 24.0F
    private val visibleModes = arrayListOf(
      FocusSettings.b_2.LINEAR,
      FocusSettings.b_2.MIRRORED,
      FocusSettings.b_2.RADIAL
    )

  }
}
