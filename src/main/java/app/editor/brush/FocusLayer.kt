/*
 * Draws and edits the on-screen focus control for the linear, mirrored and radial modes of
 * FocusSettings. onDraw rebuilds displayRect from the settings on every frame, maps it to screen
 * coordinates, and draws guide lines or an oval plus handle bitmaps whose alpha follows
 * animationFraction. onTouchDown snapshots the settings into focusRect when a gesture starts and
 * picks a touch zone. On each later event it resets displayRect from that snapshot, applies the
 * gesture difference for the zone and writes normalized values back through
 * focusSettings.setFocus. updateRects must run before destination values are read, and
 * transformMatrix is shared by the hit tests and the draw helpers.
 */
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
import ly.img.android.pesdk.backend.layer.base.TransformableLayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.TouchEvent
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.GestureUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Instances are never selectable and compare equal to any other instance of the same class.
 */
public open class FocusLayer(stateHandler: StateHandler) : TransformableLayer(stateHandler) {

  /**
   * A value of 1 draws the handles fully and 0 hides them; stroke alpha is 128 times this value,
   * so 0.5 gives 64.
   */
  private var animationFraction: Float = 0.0F
  // Fades the handles out after a delay.
  private val animator: ValueAnimator = ValueAnimator.ofFloat(1.0F, 0.0F).apply {
    duration = fadeDuration
    startDelay = initialDelay
    addUpdateListener {
      // A non-Float animated value falls back to 0, which hides the handles.
      animationFraction = (it.animatedValue as? Float) ?: 0.0F
      notifyShowStateChanged()
    }
  }

  private val strokePaint: Paint = Paint().apply {
    style = Paint.Style.STROKE
    // The alpha from this color is overwritten on every draw by the fade alpha.
    color = 0x60FFFFFF
    isAntiAlias = true
    isFilterBitmap = true
  }
  private val ovalBounds = RectF()

  private val focusSettings = stateHandler.getStateModel(FocusSettings::class.java) as FocusSettings
  private val centerHandle =
    BitmapUtils.drawableToBitmap(AppContext.getAppResource(), R.drawable.focus_center)

  /**
   * Only reassigned at a checkpoint with exactly one pointer, so later move events of the same
   * gesture reuse it.
   */
  private var touchZone: TouchZone = TouchZone.NONE

  private val edgeHandle =
    BitmapUtils.drawableToBitmap(AppContext.getAppResource(), R.drawable.focus_edge)

  /**
   * Reset before each use by mapPointsRotated and both draw helpers, because they share it.
   */
  private val transformMatrix = TransformMatrix.permanent()
  private val handleBounds = RectF()

  /**
   * focusRect holds the state captured at the last checkpoint, while displayRect is the working
   * copy edited during a drag and used for drawing.
   */
  private val focusRect: TransformedVector = TransformedVector.obtain()
  private val displayRect: TransformedVector = TransformedVector.obtain()

  /**
   * Gives both vectors the current layer transform and image size so source and destination
   * coordinates agree with what is on screen.
   */
  private fun updateRects() {
    val imageRect = showState.getImageRect()
    focusRect.setTransformationInt(transform, imageRect.width(), imageRect.height())
    displayRect.setTransformationInt(transform, imageRect.width(), imageRect.height())

  }

  /**
   * In RADIAL mode the distance is measured from the circle's edge: with radius 100, a touch 130
   * from the center gives 30, a hit against a threshold of 72. MIRRORED rotates the touch by the
   * negative focus angle so both lines lie horizontal at center Y ± radius, then keeps the smaller
   * vertical gap.
   */
  protected fun isTouchInInnerRadius(screenTouchPos: FloatArray): Boolean {
    val radius: Float = when (focusSettings.focusMode) {
      FocusSettings.Mode.RADIAL -> abs(
        focusRect.getDestinationRadiusValue() - GestureUtils.distance(
          screenTouchPos[0],
          screenTouchPos[1],
          focusRect.getDestinationX(),
          focusRect.getDestinationY()
        )
      )
      FocusSettings.Mode.MIRRORED -> {
        mapPointsRotated(
          focusRect.getDestinationX(), focusRect.getDestinationY(),
          -focusRect.getDestinationRotationRaw(),
          floatArrayOf(
            screenTouchPos[0],
            screenTouchPos[1]
          )
        ).let {
          kotlin.math.min(
            abs(it[1] - focusRect.getDestinationY() + focusRect.getDestinationRadiusValue()),
            abs(it[1] - focusRect.getDestinationY() - focusRect.getDestinationRadiusValue())
          )
        }
      }
      FocusSettings.Mode.LINEAR, FocusSettings.Mode.NO_FOCUS, FocusSettings.Mode.GAUSSIAN -> return false
    }
    // The hit threshold is touchRadius scaled by the display density, e.g. 24 * 3 = 72.
    return touchRadius * displayDensity >= radius
  }

  /**
   * Rotates the points at center Y minus and plus the scale by the focus angle, which are the
   * spots where the edge handles are drawn. The touch must lie within the scaled touch radius of
   * one of them.
   */
  protected fun isTouchInOuterRadius(touchPos: FloatArray): Boolean {
    val it = mapPointsRotated(
      focusRect.getDestinationX(), focusRect.getDestinationY(),
      focusRect.getDestinationRotationRaw(),
      floatArrayOf(
        focusRect.getDestinationX(),
        focusRect.getDestinationY() - focusRect.getDestinationScaleRaw(),
        focusRect.getDestinationX(),
        focusRect.getDestinationY() + focusRect.getDestinationScaleRaw()
      )
    )
    var radius = GestureUtils.distance(
      touchPos[0],
      touchPos[1],
      it[0],
      it[1]
    )
    // LINEAR draws only one edge handle, so only the first point counts there.
    if (focusSettings.focusMode != FocusSettings.Mode.LINEAR) {
      radius = GestureUtils.distance(
        touchPos[0],
        touchPos[1],
        it[2],
        it[3]
      ).coerceAtMost(radius)
    }
    return touchRadius * displayDensity >= radius
  }

  /**
   * Showing cancels any fade and pins the fraction at 1. Hiding also starts at 1 and restarts the
   * animator, so the handles stay fully visible for initialDelay and then fade over fadeDuration.
   */
  protected fun setHandlesVisible(visible: Boolean): Unit {
    if (visible) {
      animator.cancel()
      animationFraction = 1.0F
    } else {
      animationFraction = 1.0F
      animator.cancel()
      animator.start()
    }
    notifyShowStateChanged()
  }

  /**
   * The canvas is rotated about the center and restored afterwards. Each half-size is capped by
   * yOffset so the handle never exceeds the radius; a 64-pixel-wide bitmap with radius 20 is drawn
   * 40 wide.
   */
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
    val imageWidth = (centerHandle.width / 2.0F).coerceAtMost(yOffset)
    val imageHeight = (centerHandle.height / 2.0F).coerceAtMost(yOffset)
    handleBounds.set(
      centerX - imageWidth, centerY - imageHeight,
      centerX + imageWidth, centerY + imageHeight
    )
    canvas.drawBitmap(centerHandle, null, handleBounds, strokePaint)
    canvas.restore()
  }

  /**
   * CENTER centers the bitmap on the point yOffset above the center, and BOTTOM rests the bitmap's
   * bottom edge on that point. Callers pass a rotation plus 180 to place the same handle on the
   * opposite side.
   */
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
    refresh()
  }

  /**
   * Starts the delayed fade unless no focus mode is set, then redraws.
   */
  fun onTouchEnd(): Unit {
    if (focusSettings.focusMode != FocusSettings.Mode.NO_FOCUS) {
      setHandlesVisible(false)
    }
    refresh()
  }

  /**
   * Rotates the points in place about (offsetX, offsetY) and returns the same array. It is
   * synchronized because it mutates the shared transformMatrix.
   */
  @Synchronized
  protected fun mapPointsRotated(
    offsetX: Float,
    offsetY: Float,
    rotation: Float,
    points: FloatArray
  ): FloatArray {
    transformMatrix.let {
      it.reset()
      it.setRotate(rotation, offsetX, offsetY)
      it.mapPoints(points)
    }
    return points
  }

  /**
   * Draws only when the layer is attached and the mode is one of visibleModes. Because displayRect
   * is reset from FocusSettings each frame, the drawing always follows the stored settings.
   */
  override fun onDraw(canvas: Canvas) {
    if (attachedToUI && visibleModes.contains(focusSettings.focusMode)) {

      updateRects()

      displayRect.let { tv ->
        tv.setSourceScaled(
          focusSettings.focusX2,
          focusSettings.focusY2,
          focusSettings.clampedInnerRadius,
          focusSettings.clampedOuterRadius,
          focusSettings.focusAngle2
        )
        val centerX = tv.getDestinationX()
        val centerY = tv.getDestinationY()
        val centerRotation = tv.getDestinationRotationRaw()
        val radius = tv.getDestinationRadiusValue()
        // The raw scale is used as the distance of the edge handles from the center.
        val roundness = tv.getDestinationScaleRaw()
        // Lines, oval and handles are all skipped once the fade reaches 0.
        if (animationFraction > 0) {
          strokePaint.strokeWidth = 2 * displayDensity
          strokePaint.alpha = (128 * animationFraction).roundToInt()
          when (focusSettings.focusMode) {
            FocusSettings.Mode.LINEAR -> {
              // Five times the longer view side, so the rotated line spans the whole view; a
              // 1080×1920 view gives 9600 in each direction.
              val length = max(
                viewBounds.width(),
                viewBounds.height()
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
            // The oval uses the same radius horizontally and vertically, so it is drawn as a
            // circle.
            FocusSettings.Mode.RADIAL -> {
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
            FocusSettings.Mode.MIRRORED -> {
              val length = max(
                viewBounds.width(),
                viewBounds.height()
              ) * 5.0F
              // Two parallel lines at center Y minus and plus the radius, rotated together about
              // the center.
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

  /**
   * Equality ignores all state, and hashCode matches by hashing the class alone.
   */
  override fun equals(other: Any?): Boolean {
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

  public override fun syncTransformation(showState: EditorShowState?): Unit {
    super.syncTransformation(showState)
  }

  override fun isSelectable(): Boolean = false

  /**
   * The given rect is ignored; only a redraw is requested.
   */
  override fun setLayerRect(rect: Rect): Unit =
    refresh()


  override fun onDeselected(): Unit {
    super.onDeselected()
    notifyShowStateChanged()
  }

  override fun onSelected(): Unit {
    super.onSelected()
    notifyShowStateChanged()
  }

  /**
   * Handles the whole touch stream: down shows the handles and up starts their fade. A checkpoint
   * captures the start state, and every other event edits displayRect and stores the result.
   */
  override fun onTouchDown(event: TouchEvent): Unit {
    if (attachedToUI && visibleModes.contains(focusSettings.focusMode)) {
      when (event.getAction()) {
        MotionEvent.ACTION_DOWN -> setHandlesVisible(true)
        MotionEvent.ACTION_UP -> setHandlesVisible(false)
      }
      updateRects()
      val screenEvent = event.getScreenEvent()
      // At a checkpoint the current settings become the new gesture-start state in focusRect.
      if (event.isCheckpoint()) {
        focusRect.setSourceScaled(
          focusSettings.focusX2,
          focusSettings.focusY2,
          focusSettings.clampedInnerRadius,
          focusSettings.clampedOuterRadius,
          focusSettings.focusAngle2
        )
        if (event.getPointerCount() == 1) {
          touchZone = screenEvent.getPosition(0).let {
            getTouchZone(it)
          }
          // && binds tighter than ||, so the center stays fixed for a RADIAL inner drag or any
          // outer drag. The gesture difference is then measured around the focus center.
          if (touchZone == TouchZone.INNER_RADIUS && focusSettings.focusMode == FocusSettings.Mode.RADIAL || touchZone == TouchZone.OUTER_RADIUS) {
            screenEvent.setFixedCenterPoint(
              focusRect.getDestinationX(),
              focusRect.getDestinationY()
            )
          }
        }
      } else {
        // displayRect is reset to the checkpoint state, so the difference is applied to that state
        // and not to the previous event's result.
        displayRect.setSourceFull(
          focusRect.getSourceX(),
          focusRect.getSourceY(),
          focusRect.getSourceRadius(),
          focusRect.getSourceScaleRaw(),
          focusRect.getSourceRotationRaw()
        )
        if (touchZone == TouchZone.INNER_RADIUS && focusSettings.focusMode == FocusSettings.Mode.RADIAL || touchZone == TouchZone.OUTER_RADIUS) {
          screenEvent.setFixedCenterPoint(
            focusRect.getDestinationX(),
            focusRect.getDestinationY()
          )
        }
        val diff = screenEvent.obtainTransformDifference()
        when (touchZone) {
          // An outer drag rotates and rescales the focus. In LINEAR mode the radius follows as
          // half the scale, so a scale of 200 gives a radius of 100.
          TouchZone.OUTER_RADIUS -> {
            displayRect.setDestinationRotation(
              displayRect.getDestinationRotationRaw() + diff.angleDiff
            )
            displayRect.setDestinationScale(
              displayRect.getDestinationScaleRaw() + diff.distanceDiff
            )
            if (focusSettings.focusMode == FocusSettings.Mode.LINEAR) {
              displayRect.setDestinationRadius(
                displayRect.getDestinationScaleRaw() / 2
              )
            }
          }
          TouchZone.INNER_RADIUS -> {
            if (focusSettings.focusMode == FocusSettings.Mode.RADIAL) {
              displayRect.setDestinationRadius(
                displayRect.getDestinationRadiusValue() + diff.distanceDiff
              )
            } else if (focusSettings.focusMode == FocusSettings.Mode.MIRRORED) {
              // Current and start points are rotated into the unrotated frame; point[1] is the
              // current Y and point[3] is the start Y.
              mapPointsRotated(
                focusRect.getDestinationX(), focusRect.getDestinationY(),
                -focusRect.getDestinationRotationRaw(),
                floatArrayOf(diff.currentX, diff.currentY, diff.startX, diff.startY)
              ).let { point ->
                // Which line was grabbed depends on the side of the center.
                (point[3] < focusRect.getDestinationY()).let {
                  // Above the center the result is start minus current, so dragging away from the
                  // center grows the radius. With the center at 500, a grab at 460 dragged to 440
                  // adds 20.
                  val destStart = (if (it) point[3] else point[1]) - (if (it) point[1] else point[3])
                  displayRect.setDestinationRadius(
                    displayRect.getDestinationRadiusValue() + destStart
                  )
                }
              }
            }
          }
          else -> {
            // A touch outside both zones moves, rotates and pinch-scales the whole focus.
            displayRect.translateDestination(diff.xDiff, diff.yDiff)
            displayRect.setDestinationRotation(
              displayRect.getDestinationRotationRaw() + diff.angleDiff
            )
            displayRect.setDestinationRadius(displayRect.getDestinationRadiusValue() * diff.scale)
            displayRect.setDestinationScale(
              displayRect.getDestinationScaleRaw() * diff.scale
            )
            // Keep the focus center inside the transformed stage rect.
            val transformedRect = showState.mapCropRect(
              transform,
              MultiRect.obtainFromDefaultPool()
            )
            val newX = MathUtils.clamp(
              displayRect.getDestinationX(), transformedRect.left,
              transformedRect.right
            )
            val newY = MathUtils.clamp(
              displayRect.getDestinationY(), transformedRect.top,
              transformedRect.bottom
            )
            val difX = newX - displayRect.getDestinationX()
            val difY = newY - displayRect.getDestinationY()
            // When clamping moved the center, the same correction is applied to focusRect's
            // destination. This removes any overshoot past the edge from the gesture-start
            // position as well.
            if (difX != 0.0F || difY != 0.0F) {
              focusRect.setDestination(
                focusRect.getDestinationX() + difX, focusRect.getDestinationY() + difY
              )
            }
            // Pooled rect from the default pool; it is returned here once it is no longer needed.
            transformedRect.recycle()
            displayRect.setDestinationPosition(newX, newY)
          }
        }
        // Stores normalized source values; the next onDraw rebuilds displayRect from them.
        focusSettings.setFocus(
          displayRect.getSourceXNormalized(),
          displayRect.getSourceYNormalized(),
          displayRect.getSourceRotationRaw(),
          displayRect.getSourceRadiusNormalizedValue(),
          displayRect.getSourceScaleNormalized()
        )
        // Pooled gesture objects are returned after their last use in this call.
        diff.recycle()
      }
      screenEvent.recycle()
      refresh()
    }
  }

  /**
   * Returns false; all touch handling is done in onTouchDown.
   */
  override fun onTouchEvent(event: TouchEvent): Boolean = false

  /**
   * The outer zone is checked first, so a touch that matches both zones edits the edge handle.
   */
  protected fun getTouchZone(screenTouchPos: FloatArray): TouchZone {
    if (isTouchInOuterRadius(screenTouchPos)) {
      return TouchZone.OUTER_RADIUS
    } else if (isTouchInInnerRadius(screenTouchPos)) {
      return TouchZone.INNER_RADIUS
    } else {
      return TouchZone.NONE
    }
  }

  /**
   * initialDelay and fadeDuration are read only when an instance builds its animator, so changing
   * them affects only layers created afterwards; touchRadius is read on every hit test.
   */
  companion object {
    @JvmField
    var initialDelay: Long = 2000L
    @JvmField
    var fadeDuration: Long = 500L
    @JvmField
    var touchRadius: Float = 24.0F
    /**
     * NO_FOCUS and GAUSSIAN are absent, so neither drawing nor touch editing runs in those modes.
     */
    private val visibleModes = arrayListOf(
      FocusSettings.Mode.LINEAR,
      FocusSettings.Mode.MIRRORED,
      FocusSettings.Mode.RADIAL
    )

  }
}
