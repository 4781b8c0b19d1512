/*
 * Works out where a sprite should snap while it is moved or rotated inside an area, and draws
 * guide lines for the snaps that are active. A caller passes a proposed x, y or rotation through
 * snapHorizontal, snapVertical or snapRotation, which return the adjusted value and store per-axis
 * flags; draw reads those flags to decide which guides to paint. The preview methods return the
 * same kind of result without touching the flags, and reset clears them. Snap targets are written
 * into per-axis buffers sized at construction, so the arrays returned are reused on every call.
 */
package app.defaults

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.GestureUtils
import ly.img.android.pesdk.utils.ThemeColorUtils
import geometry.MultiRect
import geometry.TransformMatrix
import ly.img.android.pesdk.utils.MathUtils
import core.AppContext
import kotlin.math.min

class SpriteGuideRenderer(
    threshold: Float,
    paddingLeft: Float, paddingTop: Float, paddingRight: Float, paddingBottom: Float,
    snapCenterX: Boolean,
    snapCenterY: Boolean,
    rotationSnapPoints: FloatArray,
    stateHandler: StateHandler,
) {

    private val paddingLeft = paddingLeft
    private val paddingTop = paddingTop
    private val paddingRight = paddingRight
    private val paddingBottom = paddingBottom
    private val snapCenterX = snapCenterX
    private val snapCenterY = snapCenterY

    private val density: Float = AppContext.getAppResource().getDisplayMetrics().density
    /**
     * The threshold is given in dp and converted to pixels, e.g. 10 at density 2 becomes 20 px.
     */
    private val threshold: Float = threshold * density

    // Adds the lowest point shifted by a full turn, unless it already coincides with the highest one.
    private val rotationSnapPoints: FloatArray = run {
        // An empty input gives lowest 0 and highest 360, so 360 + 0 - 360 < 0.1 and the result
        // stays empty.
        val lowest = rotationSnapPoints.minOrNull() ?: 0f
        val highest = rotationSnapPoints.maxOrNull() ?: 360f
        if (360f + lowest - highest < 0.1) {
            rotationSnapPoints.copyOf().also { it.sort() }
        } else {
            // Example: [0, 90, 180, 270] gives 360 + 0 - 270 = 90, so 360 is appended, giving [0,
            // 90, 180, 270, 360]. A value just below 360 can then snap to 360 instead of only to
            // 270.
            rotationSnapPoints.copyOf(rotationSnapPoints.size + 1).also {
                it[it.size - 1] = 360f + lowest
                it.sort()
            }
        }
    }

    /**
     * An infinite or NaN padding turns off the snap for that edge. The four flags decide both the
     * buffer sizes and which slots the compute methods fill.
     */
    private val topEnabled: Boolean = !paddingTop.isInfinite() && !paddingTop.isNaN()
    private val leftEnabled: Boolean = !paddingLeft.isInfinite() && !paddingLeft.isNaN()
    private val rightEnabled: Boolean = !paddingRight.isInfinite() && !paddingRight.isNaN()
    private val bottomEnabled: Boolean = !paddingBottom.isInfinite() && !paddingBottom.isNaN()
    /**
     * The counts match the conditions tested in computeHorizontalSnaps and computeVerticalSnaps,
     * so each call fills every slot of its buffer.
     */
    private val horizontalSnapCount = listOf(snapCenterX, leftEnabled, rightEnabled).count { it }
    private val verticalSnapCount = listOf(snapCenterY, topEnabled, bottomEnabled).count { it }

    private val hasRotationSnaps = rotationSnapPoints.isNotEmpty()
    private val hasHorizontalSnaps = horizontalSnapCount > 0
    private val hasVerticalSnaps = verticalSnapCount > 0

    /**
     * Solid 1 dp line in the tint color, used for the position guides.
     */
    private val linePaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        style = Paint.Style.STROKE
        color = ThemeColorUtils.getColor(stateHandler, Defaults.defaultTint, null)
        strokeWidth = density
    }

    /**
     * Dashed 1 dp line, 3 dp on and 3 dp off, used for the rotation guide.
     */
    private val rotationPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        style = Paint.Style.STROKE
        color = ThemeColorUtils.getColor(stateHandler, Defaults.defaultBackground, null)
        strokeWidth = density
        strokeCap = Paint.Cap.ROUND
        pathEffect = DashPathEffect(floatArrayOf(3 * density, 3 * density), 0f)
    }

    /**
     * Same dashed style in the accent color, used for the sprite outline.
     */
    private val boundsPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        style = Paint.Style.STROKE
        color = ThemeColorUtils.getColor(stateHandler, Defaults.defaultAccent, null)
        strokeWidth = density
        strokeCap = Paint.Cap.ROUND
        pathEffect = DashPathEffect(floatArrayOf(3 * density, 3 * density), 0f)
    }

    /**
     * One-element output slot shared by both axes. Each snap method reads it right after its own
     * call, before the other axis writes to it again.
     */
    private val snappedBuffer = booleanArrayOf(false)

    private val horizontalSnapPositions = FloatArray(horizontalSnapCount)
    private val verticalSnapPositions = FloatArray(verticalSnapCount)

    private var snappedX = false
    private var snappedY = false
    private var rotationSnapped = false
    private var snapOffsetX = 0f
    private var snapOffsetY = 0f

    /**
     * The offsets start at zero and reset sets them back to zero.
     */
    val hasSnapOffset: Boolean
        get() = snapOffsetX != 0f || snapOffsetY != 0f

    fun draw(
        canvas: Canvas,
        spriteVector: TransformedVector,
        spriteRect: MultiRect,
        spriteRectBounds: MultiRect,
        visibleArea: MultiRect,
    ) {
        // The guides are clipped to the visible area, so the very long rotation line and
        // full-height lines stay inside it. The outer save is undone by the final restore.
        canvas.save()
        canvas.clipRect(visibleArea)

        var showBounds = false

        if (snappedX) {
            val areaCenterX = visibleArea.centerX()
            val spriteCenterX = spriteRectBounds.centerX()
            // True when the sprite is narrower than the visible area.
            val zoomedIn = spriteRectBounds.width - visibleArea.width < 0
            val lineX: Float
            // Centres within 1 px draw the line through the sprite centre. Otherwise, a narrower
            // sprite left of centre, or a wider one right of centre, draws at its left edge. A
            // narrower sprite right of centre, or a wider one left of centre, draws at its right
            // edge.
            if (Math.abs(spriteCenterX - areaCenterX) <= 1f) {
                lineX = spriteRectBounds.centerX()
            } else if ((spriteCenterX < areaCenterX) == zoomedIn) {
                showBounds = true
                lineX = spriteRectBounds.left
            } else if ((spriteCenterX > areaCenterX) != zoomedIn) {
                lineX = 0f
            } else {
                showBounds = true
                lineX = spriteRectBounds.right
            }

            canvas.drawLine(lineX, visibleArea.top, lineX, visibleArea.bottom, linePaint)
        }

        if (snappedY) {
            val areaCenterY = visibleArea.centerY()
            val spriteCenterY = spriteRectBounds.centerY()
            // Same edge choice as the horizontal guide, using heights, top and bottom.
            val zoomedIn = spriteRectBounds.height - visibleArea.height < 0
            val lineY: Float
            if (Math.abs(spriteCenterY - areaCenterY) <= 1f) {
                lineY = spriteRectBounds.centerY()
            } else if ((spriteCenterY < areaCenterY) == zoomedIn) {
                showBounds = true
                lineY = spriteRectBounds.top
            } else if ((spriteCenterY > areaCenterY) != zoomedIn) {
                lineY = 0f
            } else {
                showBounds = true
                lineY = spriteRectBounds.bottom
            }

            canvas.drawLine(visibleArea.left, lineY, visibleArea.right, lineY, linePaint)
        }
        // The outline is drawn only when an edge guide was chosen. It is rotated by the sprite's
        // destination rotation around its centre.
        if (showBounds) {
            canvas.save()
            canvas.rotate(spriteVector.getDestinationRotationRaw(), spriteRect.centerX(), spriteRect.centerY())
            canvas.drawRect(spriteRect, boundsPaint)
            canvas.restore()
        }

        if (rotationSnapped) {
            // A 20000 px horizontal segment centred on the origin. After mapping, it passes
            // through the sprite position at the sprite angle and reaches past any realistic
            // visible area.
            val endPoints = floatArrayOf(
                -10000f, 0f,
                10000f, 0f,
            )
            val matrix = TransformMatrix.obtain()
            matrix.postRotate(spriteVector.getDestinationRotationRaw())
            matrix.postTranslate(spriteVector.getDestinationX(), spriteVector.getDestinationY())
            matrix.mapPoints(endPoints)
            // The matrix is recycled right after mapping, because only the mapped end points are
            // needed for drawing.
            matrix.recycle()
            canvas.drawLine(
                endPoints[0], endPoints[1],
                endPoints[2], endPoints[3],
                rotationPaint,
            )
        }
        canvas.restore()
    }

    fun getSnapOffsetX(): Float = snapOffsetX

    fun getSnapOffsetY(): Float = snapOffsetY

    /**
     * Computes the horizontal snap positions into a shared buffer and returns it sorted.
     */
    fun computeHorizontalSnaps(area: MultiRect, spriteRect: MultiRect): FloatArray {
        val positions = horizontalSnapPositions

        // Padding is a fraction of the shorter side. For a 1000×600 area at left 0 with padding
        // 0.1 and sprite width 200, the left target is 0 + 60 + 100 = 160, the sprite centre at
        // which its left edge sits 60 px in.
        val min = min(area.width, area.height)
        var index = 0
        if (leftEnabled) {
            positions[index++] = area.left + paddingLeft * min + spriteRect.width / 2
        }
        if (snapCenterX) {
            positions[index++] = area.centerX()
        }
        if (rightEnabled) {
            // With the same numbers and right padding 0.1, this gives 0 + 1000 - 60 - 100 = 840.
            positions[index++] = area.left + area.width() - min * paddingRight - spriteRect.width / 2
        }

        // The same buffer is returned on each call, so a caller that keeps it sees it overwritten
        // by the next call.
        positions.sort()
        return positions
    }

    /**
     * Computes the vertical snap positions into a shared buffer and returns it sorted.
     */
    fun computeVerticalSnaps(area: MultiRect, spriteRect: MultiRect): FloatArray {
        val positions = verticalSnapPositions

        val min = min(area.width, area.height)
        var index = 0
        if (topEnabled) {
            // Vertical counterpart of the left target, using area.top, paddingTop and half the
            // sprite height.
            positions[index++] = area.top + paddingTop * min + spriteRect.height / 2
        }
        if (snapCenterY) {
            positions[index++] = area.centerY()
        }
        if (bottomEnabled) {
            // Vertical counterpart of the right target, using area.top, area.height(),
            // paddingBottom and half the sprite height.
            positions[index++] = area.top + area.height() - min * paddingBottom - spriteRect.height / 2
        }

        positions.sort()
        return positions
    }

    /**
     * Snaps the rotation and remembers whether the rotation guide line should be drawn.
     */
    fun snapRotation(value: Float, marginAngle: Float, throwsHapticFeedback: Boolean): Float {
        if (!hasRotationSnaps) return value
        // The angle is normalized first, so it can match the sorted snap points, including the
        // appended 360 + lowest point.
        val snappedRotation = GestureUtils.snap(
            MathUtils.normalizeAngle(value),
            rotationSnapPoints,
            MathUtils.clampTo(GestureUtils.arcAngle(marginAngle, threshold), 20f),
            false,
        )
        // The guide is shown only when haptic feedback is requested and the result lands exactly
        // on one of the snap points.
        rotationSnapped = throwsHapticFeedback && rotationSnapPoints.any { it == snappedRotation }
        return snappedRotation
    }

    /**
     * Returns the snapped rotation value without updating the snap state.
     */
    fun previewRotation(value: Float, marginAngle: Float): Float {
        if (!hasRotationSnaps) return value
        // No output buffer is passed, so rotationSnapped is left unchanged.
        return GestureUtils.previewSnap(
            MathUtils.normalizeAngle(value),
            rotationSnapPoints,
            MathUtils.clampTo(GestureUtils.arcAngle(marginAngle, threshold), 20f),
            false,
        )
    }

    fun snapHorizontal(value: Float, area: MultiRect, spriteRect: MultiRect): Float {
        if (!hasHorizontalSnaps) return value
        // The true argument and snappedBuffer are passed here; the flag written into the buffer
        // becomes snappedX and is read by draw.
        val newValue = GestureUtils.snap(
            value,
            computeHorizontalSnaps(area, spriteRect),
            threshold,
            true,
            snappedBuffer,
        )
        snappedX = snappedBuffer[0]
        return newValue
    }

    /**
     * Returns the snapped X value without updating the snap state.
     */
    fun previewHorizontal(value: Float, area: MultiRect, spriteRect: MultiRect): Float {
        if (!hasHorizontalSnaps) return value
        // No buffer is passed, so snappedX keeps its previous value.
        return GestureUtils.previewSnap(
            value,
            computeHorizontalSnaps(area, spriteRect),
            threshold,
            true,
        )
    }

    fun snapVertical(value: Float, area: MultiRect, spriteRect: MultiRect): Float {
        if (!hasVerticalSnaps) return value
        val newValue = GestureUtils.snap(
            value,
            computeVerticalSnaps(area, spriteRect),
            threshold,
            true,
            snappedBuffer,
        )
        // The flag becomes snappedY, which draw uses for the horizontal guide line.
        snappedY = snappedBuffer[0]
        return newValue
    }

    /**
     * Returns the snapped Y value without updating the snap state.
     */
    fun previewVertical(value: Float, area: MultiRect, spriteRect: MultiRect): Float {
        if (!hasVerticalSnaps) return value
        // No buffer is passed, so snappedY keeps its previous value.
        return GestureUtils.previewSnap(
            value,
            computeVerticalSnaps(area, spriteRect),
            threshold,
            true,
        )
    }

    /**
     * Clears every guide flag and both offsets, so the next draw paints no guides until a snap
     * method sets them again.
     */
    fun reset() {
        snappedX = false
        snappedY = false
        rotationSnapped = false
        snapOffsetX = 0f
        snapOffsetY = 0f
    }


}
