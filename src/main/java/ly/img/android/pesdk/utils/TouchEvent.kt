package ly.img.android.pesdk.utils

import android.graphics.Matrix
import android.view.MotionEvent
import geometry.ObjectPool
import geometry.TransformNode
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * One step of a touch gesture on the preview: where the pointers are and where they were at the
 * start of the gesture (its last checkpoint: the first touch, or a finger added or lifted), mapped
 * through a matrix into the coordinates of a layer. [getScreenEvent] is the same step unmapped.
 * The layers read the drag, pinch and rotation of the gesture from [obtainTransformDifference].
 */
class TouchEvent private constructor(private val isScreenEvent: Boolean) : TransformNode {

    override var recycler: TransformNode? = null

    private var action = MotionEvent.ACTION_CANCEL
    private var checkpoint = false
    private var pointerCount = 0
    private var positions = FloatArray(0)
    private var startPositions = FloatArray(0)
    private var fixedCenter: FloatArray? = null
    private val screenEvent: TouchEvent = if (isScreenEvent) this else TouchEvent(true)

    /**
     * The masked action of the motion event, e.g. [MotionEvent.ACTION_DOWN].
     */
    fun getAction(): Int = action

    fun getPointerCount(): Int = pointerCount

    /**
     * True on the first step of a gesture and whenever a finger was added or lifted; the
     * differences of later steps are measured from this one.
     */
    fun isCheckpoint(): Boolean = checkpoint

    /**
     * True when the last finger is lifted or the gesture is cancelled.
     */
    fun isRelease(): Boolean = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL

    fun getScreenEvent(): TouchEvent = screenEvent

    /**
     * @return a new array with the x and y of the pointer
     */
    fun getPosition(index: Int): FloatArray = floatArrayOf(positions[index * 2], positions[index * 2 + 1])

    /**
     * Writes the x and y of the first pointer into [out].
     */
    fun getPosition(out: FloatArray): FloatArray {
        out[0] = positions[0]
        out[1] = positions[1]
        return out
    }

    /**
     * Measures the gesture of this step around a fixed point instead of between two fingers: the
     * first finger then turns and scales around it, and the point itself does not move.
     */
    fun setFixedCenterPoint(x: Float, y: Float) {
        fixedCenter = floatArrayOf(x, y)
    }

    /**
     * The change from the checkpoint to this step: the move of the centre (the finger, or the
     * middle of two fingers), the scale and rotation between two fingers (or of the first finger
     * around the fixed centre), and the first finger's start and current position.
     */
    fun obtainTransformDifference(): TransformDiff {
        val diff = TransformDiff.obtain()
        val startX = startPositions[0]
        val startY = startPositions[1]
        val currentX = positions[0]
        val currentY = positions[1]
        diff.startX = startX
        diff.startY = startY
        diff.currentX = currentX
        diff.currentY = currentY
        val center = fixedCenter
        if (center != null) {
            diff.setSpan(startX - center[0], startY - center[1], currentX - center[0], currentY - center[1])
        } else if (pointerCount >= 2) {
            diff.xDiff = (positions[0] + positions[2]) / 2f - (startPositions[0] + startPositions[2]) / 2f
            diff.yDiff = (positions[1] + positions[3]) / 2f - (startPositions[1] + startPositions[3]) / 2f
            diff.setSpan(
                startPositions[2] - startPositions[0], startPositions[3] - startPositions[1],
                positions[2] - positions[0], positions[3] - positions[1]
            )
        } else {
            diff.xDiff = currentX - startX
            diff.yDiff = currentY - startY
        }
        return diff
    }

    /**
     * Gives a mapped event back to the pool together with its screen event; the screen event goes
     * back with the event it belongs to.
     */
    override fun recycle() {
        if (!isScreenEvent) {
            POOL.release(this)
        }
    }

    private fun set(source: TouchEvent, matrix: Matrix?) {
        action = source.action
        checkpoint = source.checkpoint
        pointerCount = source.pointerCount
        positions = source.positions.copyOf()
        startPositions = source.startPositions.copyOf()
        fixedCenter = null
        matrix?.mapPoints(positions)
        matrix?.mapPoints(startPositions)
    }

    /**
     * The change of a gesture, see [obtainTransformDifference]. Angles are in degrees.
     */
    class TransformDiff private constructor() : TransformNode {
        override var recycler: TransformNode? = null

        /** The current distance between the two fingers, or of the finger to the fixed centre. */
        @JvmField var distance = 0f
        @JvmField var distanceDiff = 0f
        @JvmField var angleDiff = 0f
        @JvmField var xDiff = 0f
        @JvmField var yDiff = 0f
        @JvmField var scale = 1f
        @JvmField var currentX = 0f
        @JvmField var currentY = 0f
        @JvmField var startX = 0f
        @JvmField var startY = 0f

        internal fun setSpan(startDx: Float, startDy: Float, currentDx: Float, currentDy: Float) {
            val startDistance = hypot(startDx, startDy)
            distance = hypot(currentDx, currentDy)
            distanceDiff = distance - startDistance
            scale = if (startDistance > 0f) distance / startDistance else 1f
            val turn = Math.toDegrees(atan2(currentDy, currentDx).toDouble() - atan2(startDy, startDx).toDouble())
            angleDiff = (((turn + 180.0) % 360.0 + 360.0) % 360.0 - 180.0).toFloat()
        }

        override fun recycle() {
            POOL.release(this)
        }

        override fun onRecycled() {
            distance = 0f
            distanceDiff = 0f
            angleDiff = 0f
            xDiff = 0f
            yDiff = 0f
            scale = 1f
        }

        companion object {
            private val POOL = ObjectPool(100) { TransformDiff() }

            @JvmStatic
            fun obtain(): TransformDiff = POOL.obtain()
        }
    }

    companion object {
        private val POOL = ObjectPool(16) { TouchEvent(false) }

        /**
         * The unmapped step of the gesture in progress; its start positions are those of the last
         * checkpoint.
         */
        private val gesture = TouchEvent(true)

        /**
         * The step of [event] in the coordinates that [matrix] maps the view's coordinates to.
         * Give it back with [recycle].
         */
        @JvmStatic
        fun obtain(event: MotionEvent, matrix: Matrix?): TouchEvent {
            synchronized(gesture) {
                gesture.update(event)
                val touchEvent = POOL.obtain()
                touchEvent.screenEvent.set(gesture, null)
                touchEvent.set(gesture, matrix)
                return touchEvent
            }
        }

        /**
         * A lifted finger (ACTION_POINTER_UP) is left out, so the step holds the fingers that stay.
         */
        private fun TouchEvent.update(event: MotionEvent) {
            action = event.actionMasked
            val lifted = if (action == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
            val count = event.pointerCount - if (lifted >= 0) 1 else 0
            val current = FloatArray(count * 2)
            var i = 0
            for (index in 0 until event.pointerCount) {
                if (index == lifted) continue
                current[i++] = event.getX(index)
                current[i++] = event.getY(index)
            }
            checkpoint = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN ||
                lifted >= 0 || count != pointerCount
            pointerCount = count
            positions = current
            if (checkpoint) {
                startPositions = current.copyOf()
            }
        }
    }
}
