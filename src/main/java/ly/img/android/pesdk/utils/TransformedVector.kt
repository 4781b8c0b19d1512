package ly.img.android.pesdk.utils

import geometry.ObjectPool
import geometry.Recyclable
import geometry.TransformMatrix
import geometry.TransformNode
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.min

/**
 * Holds one position, radius, scale and rotation in two spaces: source, and destination as mapped
 * by [transformation]. Each source/destination pair is stored once and the other side is computed
 * lazily through the matrix or its inverse. Writing one side makes it authoritative and marks its
 * counterpart dirty.
 */
open class TransformedVector(
    /**
     * If true all Operations are thread-Save and the vector is thread-Save.
     * @param threadSafe
     */
    private val threadSafe: Boolean = false,
) : TransformNode, Recyclable {
    /**
     * Taken only when threadSafe is true. It must be reentrant because locked setters call getters
     * and setters that take it again, e.g. setDestinationFull -> fitDestinationRadius ->
     * getDestinationRadiusValue.
     */
    private val lock = ReentrantLock()

    /**
     * The scale of the source Context.
     */
    private var sourceContextWidth = 1.0
    /**
     * Both default to 1.0, so before updateTransformation the normalized getters return the raw
     * values unchanged. A zero width or height makes the normalized values non-finite.
     */
    private var sourceContextHeight = 1.0

    /**
     * The transformation of the transformed vector.
     */
    private val transformation = TransformMatrix.permanent()

    /**
     * The inverse of [transformation].
     */
    private val inverseTransformation = TransformMatrix.permanent()

    /**
     * Lazily computed source and destination values. Setting one of them marks its counterpart as dirty.
     */
    private val sourceRotation: LazyFloat = object : LazyFloat(0f, { destinationRotation.dirty = true }) {
        // The argument is ignored. The counterpart's stored field is read directly, not through
        // its getter, so a dirty counterpart is used as stored and the two sides never recurse
        // into each other.
        override fun computeValue(f: Float): Float {
            return inverseTransformation.mapRotation(destinationRotation.value)
        }
    }
    private val destinationRotation: LazyFloat = object : LazyFloat(0f, { sourceRotation.dirty = true }) {
        override fun computeValue(f: Float): Float {
            return transformation.mapRotation(sourceRotation.value)
        }
    }
    private val sourceRadius: LazyFloat = object : LazyFloat(0f, { destinationRadius.dirty = true }) {
        override fun computeValue(f: Float): Float {
            return inverseTransformation.mapRadius(destinationRadius.value)
        }
    }
    private val destinationRadius: LazyFloat = object : LazyFloat(0f, { sourceRadius.dirty = true }) {
        override fun computeValue(f: Float): Float {
            return transformation.mapRadius(sourceRadius.value)
        }
    }
    private val sourceScale: LazyFloat = object : LazyFloat(0f, { destinationScale.dirty = true }) {
        override fun computeValue(f: Float): Float {
            // Scale is mapped with mapRadius, so it converts between spaces exactly like the
            // radius does.
            return inverseTransformation.mapRadius(destinationScale.value)
        }
    }
    private val destinationScale: LazyFloat = object : LazyFloat(0f, { sourceScale.dirty = true }) {
        override fun computeValue(f: Float): Float {
            return transformation.mapRadius(sourceScale.value)
        }
    }

    /**
     * The compute lambda copies the destination point into the cached array and maps it in place
     * through the inverse matrix, so no new array is allocated per resolve.
     */
    private val sourcePointValue: LazyVector<TransformedVector, FloatArray> = LazyVector(
        floatArrayOf(0f, 0f),
        { v ->
            destinationPointValue.value.copyInto(v)
            inverseTransformation.mapPoints(v)
            v
        }) {
        destinationPointValue.dirty = true
    }
    private val destinationPointValue: LazyVector<TransformedVector, FloatArray> = LazyVector(
        floatArrayOf(0f, 0f),
        { v ->
            sourcePointValue.value.copyInto(v)
            transformation.mapPoints(v)
            v
        }) { sourcePointValue.dirty = true }

    /**
     * These are aliases of the same objects, not copies; values and dirty flags are shared with
     * the originals.
     */
    private val sourcePoint = sourcePointValue
    private val destinationPoint = destinationPointValue

    private val sourceRotationRef = sourceRotation
    private val destinationRotationRef = destinationRotation

    private val sourceRadiusRef = sourceRadius
    private val destinationRadiusRef = destinationRadius

    private val sourceScaleRef = sourceScale
    private val destinationScaleRef = destinationScale

    private val sourcePointBuffer = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
    private val destinationPointBuffer = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
    override var recycler: TransformNode? = null

    fun isThreadSafe(): Boolean = threadSafe

    /**
     * Recomputes only when dirty. The flag is cleared and the value written under the lock in
     * thread-safe mode, so concurrent readers compute at most once. The returned array is the live
     * cache, not a copy.
     */
    private fun resolveDestinationPoint(): FloatArray {
        val c = destinationPoint

        if (isThreadSafe()) {
            lock.withLock {
                if (c.dirty) {
                    c.dirty = false
                    c.value = c.updateFromRaw(c.value)
                }
            }
        } else {
            if (c.dirty) {
                c.dirty = false
                c.value = c.updateFromRaw(c.value)
            }
        }
        return c.value
    }

    private fun resolveSourcePoint(): FloatArray {
        val c = sourcePoint
        if (isThreadSafe()) {
            lock.withLock {
                if (c.dirty) {
                    c.dirty = false
                    c.value = c.updateFromRaw(c.value)
                }
            }
        } else {
            if (c.dirty) {
                c.dirty = false
                c.value = c.updateFromRaw(c.value)
            }
        }
        return c.value
    }

    private fun getMinContextSize(): Double {
        return min(sourceContextWidth, sourceContextHeight)
    }

    /**
     * Callers hold the lock when threadSafe is set. A null matrix resets to the default matrix.
     * The inverse must be rebuilt after the new matrix is set, or the lazy source values would map
     * through the old inverse.
     */
    private fun applyTransformation(
        matrix: TransformMatrix?,
        width: Double,
        height: Double
    ) {
        this.sourceContextWidth = width
        this.sourceContextHeight = height
        if (matrix == null) {
            transformation.reset()
        } else {
            transformation.set(matrix)
        }
        transformation.invert(inverseTransformation)

        // Keeps whichever side is authoritative. A clean source forces the destination to be
        // recomputed with the new matrix. A dirty source means the destination holds the real
        // value, so it stays clean and the source is recomputed through the new inverse.
        destinationRadius.dirty = !sourceRadius.dirty
        destinationScale.dirty = !sourceScale.dirty
        destinationPointValue.dirty = !sourcePointValue.dirty
        destinationRotation.dirty = !sourceRotation.dirty
    }

    /**
     * This return the scale of the transformed vector without any influences of the transformation.
     * @return
     */
    fun getDestinationScaleRaw(): Float {
        val b = destinationScaleRef
        if (isThreadSafe()) {
            lock.withLock {
                if (b.dirty) {
                    b.dirty = false
                    b.value = b.computeValue(b.value)
                }
            }
        } else {
            if (b.dirty) {
                b.dirty = false
                b.value = b.computeValue(b.value)
            }
        }
        return b.value
    }

    fun getDestinationX(): Float {
        return resolveDestinationPoint()[0]
    }

    fun getDestinationY(): Float {
        return resolveDestinationPoint()[1]
    }

    /**
     * This return the radius of the transformed vector without any influences of the transformation.
     * @return
     */
    fun getDestinationRadiusRaw(): Float {
        // Returns the larger of radius and scale, ignoring a non-finite one. If both are
        // non-finite, the scale is returned.
        return if (!getDestinationRadiusValue().isFinite()) {
            getDestinationScaleRaw()
        } else if (!getDestinationScaleRaw().isFinite()) {
            getDestinationRadiusValue()
        } else {
            max(getDestinationRadiusValue(), getDestinationScaleRaw())
        }
    }

    /**
     * This return the rotation of the transformed vector without any influences of the transformation.
     * @return
     */
    fun getDestinationRotationRaw(): Float {
        val b = destinationRotationRef
        if (isThreadSafe()) {
            lock.withLock {
                if (b.dirty) {
                    b.dirty = false
                    b.value = b.computeValue(b.value)
                }
            }
        } else {
            if (b.dirty) {
                b.dirty = false
                b.value = b.computeValue(b.value)
            }
        }
        return b.value
    }

    /**
     * This return the radius value of the transformed vector without any influences of the transformation.
     * @return
     */
    fun getDestinationRadiusValue(): Float {
        val b = destinationRadiusRef
        if (isThreadSafe()) {
            lock.withLock {
                if (b.dirty) {
                    b.dirty = false
                    b.value = b.computeValue(b.value)
                }
            }
        } else {
            if (b.dirty) {
                b.dirty = false
                b.value = b.computeValue(b.value)
            }
        }
        return b.value
    }

    /**
     * The normalized Source Scale. 0 to 1.
     *
     * @return the Normalized Scale of the source
     */
    fun getSourceScaleNormalized(): Double {
        // Divided by the shorter side of the context. Example: width 1000, height 500 and raw
        // scale 100 give 100 / 500 = 0.2.
        return getSourceScaleRaw().div(getMinContextSize())
    }

    /**
     * The normalized Source Position. 0 to 1.
     *
     * @return the Normalized x Position of the source
     */
    fun getSourceXNormalized(): Double {
        // x is normalized by width and y by height, unlike radius and scale, which use the shorter
        // side.
        return resolveSourcePoint()[0] / sourceContextWidth
    }

    /**
     * The normalized Source Position. 0 to 1.
     *
     * @return the Normalized y Position of the source
     */
    fun getSourceYNormalized(): Double {
        return resolveSourcePoint()[1] / sourceContextHeight
    }

    /**
     * The normalized Source Radius. 0 to 1.
     *
     * @return the Normalized Radius of the source
     */
    fun getSourceRadiusNormalized(): Double {
        return getSourceRadiusRaw().div(getMinContextSize())
    }

    /**
     * The normalized raw Source Radius. 0 to 1.
     *
     * @return the Normalized Radius of the source
     */
    fun getSourceRadiusNormalizedValue(): Double {
        return getSourceRadius().div(getMinContextSize())
    }

    /**
     * This return the scale of the source raw value without any influences of the transformation.
     * @return
     */
    fun getSourceScaleRaw(): Float {
        val b = sourceScaleRef
        if (isThreadSafe()) {
            lock.withLock {
                if (b.dirty) {
                    b.dirty = false
                    b.value = b.computeValue(b.value)
                }
            }
        } else {
            if (b.dirty) {
                b.dirty = false
                b.value = b.computeValue(b.value)
            }
        }
        return b.value
    }

    fun getSourceX(): Float {
        return resolveSourcePoint()[0]
    }

    fun getSourceY(): Float {
        return resolveSourcePoint()[1]
    }

    /**
     * This return the radius of the source raw value without any influences of the transformation.
     * @return
     */
    fun getSourceRadiusRaw(): Float {
        // Same rule as getDestinationRadiusRaw: the larger finite value of radius and scale wins.
        return if (!getSourceRadius().isFinite()) {
            getSourceScaleRaw()
        } else if (!getSourceScaleRaw().isFinite()) {
            getSourceRadius()
        } else {
            max(getSourceRadius(), getSourceScaleRaw())
        }
    }

    /**
     * This return the rotation of the source raw value without any influences of the transformation.
     * @return
     */
    fun getSourceRotationRaw(): Float {
        val b = sourceRotationRef
        if (isThreadSafe()) {
            lock.withLock {
                if (b.dirty) {
                    b.dirty = false
                    b.value = b.computeValue(b.value)
                }
            }
        } else {
            if (b.dirty) {
                b.dirty = false
                b.value = b.computeValue(b.value)
            }
        }
        return b.value
    }

    /**
     * This return the raw source radius
     *
     * @return the radius of the source in the source width
     */
    fun getSourceRadius(): Float {
        val b = sourceRadiusRef
        if (isThreadSafe()) {
            lock.withLock {
                if (b.dirty) {
                    b.dirty = false
                    b.value = b.computeValue(b.value)
                }
            }
        } else {
            if (b.dirty) {
                b.dirty = false
                b.value = b.computeValue(b.value)
            }
        }
        return b.value
    }

    /**
     * This recycle this instance and this can be obtained by [TransformedVector].obtain(). <br></br>
     * The InstanceVar isThreadSafe will no Reset, because this var should not be set before. This also can say that all vectors
     * retrieved from the pool are thread safe or all are not thread-safe.
     */
    override fun recycle() {
        TransformedVectorPool.release(this)
    }

    /**
     * This will set the Destination [TransformedVector.getDestinationX],
     * [TransformedVector.getDestinationY] and set the center and the scale and rotation.
     * @param x
     * @param y
     * @param radius
     * @param rotation
     */
    open fun setDestination(
        x: Float = Float.NaN,
        y: Float = Float.NaN,
        radius: Float = Float.NaN,
        rotation: Float = Float.NaN
    ) {
        // The scale is always passed as NaN, so a finite radius goes through fitDestinationRadius
        // and keeps the existing radius/scale ratio.
        setDestinationFull(x, y, radius, Float.NaN, rotation)
    }

    /**
     * This will set the Destination [TransformedVector.getDestinationX],
     * [TransformedVector.getDestinationY] and set the center and the scale and rotation.
     * @param x
     * @param y
     * @param radius
     * @param scale
     * @param rotation
     */
    open fun setDestinationFull(
        x: Float,
        y: Float,
        radius: Float,
        scale: Float,
        rotation: Float
    ) {
        if (isThreadSafe()) {
            lock.withLock {
                // Only one finite value: fit it, keeping the ratio. Both finite: store both as
                // given. Neither finite: radius and scale stay untouched.
                if (radius.isFinite() && !scale.isFinite()) {
                    fitDestinationRadius(radius)
                } else if (!radius.isFinite() && scale.isFinite()) {
                    fitDestinationRadius(scale)
                } else if (radius.isFinite() && scale.isFinite()) {
                    setDestinationRadius(radius)
                    setDestinationScale(scale)
                }
                if (rotation.isFinite()) setDestinationRotation(rotation)

                // A non-finite coordinate leaves that component as it is. The point is marked
                // clean and the source point dirty if at least one component was written.
                resolveDestinationPoint()
                var xSet = false
                if (x.isFinite()) {
                    destinationPointValue.value[0] = x
                    xSet = true
                }
                var ySet = false
                if (y.isFinite()) {
                    destinationPointValue.value[1] = y
                    ySet = true
                }

                if (xSet || ySet) {
                    destinationPointValue.dirty = false
                    destinationPointValue.onSet()
                }
            }
        } else {
            if (radius.isFinite() && !scale.isFinite()) {
                fitDestinationRadius(radius)
            } else if (!radius.isFinite() && scale.isFinite()) {
                fitDestinationRadius(scale)
            } else if (radius.isFinite() && scale.isFinite()) {
                setDestinationRadius(radius)
                setDestinationScale(scale)
            }
            if (rotation.isFinite()) setDestinationRotation(rotation)

            resolveDestinationPoint()
            var xSet = false
            if (x.isFinite()) {
                destinationPointValue.value[0] = x
                xSet = true
            }
            var ySet = false
            if (y.isFinite()) {
                destinationPointValue.value[1] = y
                ySet = true
            }

            if (xSet || ySet) {
                destinationPointValue.dirty = false
                destinationPointValue.onSet()
            }
        }
    }

    /**
     * Restores the default matrices and a 1 x 1 context, and marks both sides dirty. The next read
     * then maps the other side's stored value through the default matrix.
     */
    override fun reset() {
        transformation.reset()
        inverseTransformation.reset()

        sourceContextWidth = 1.0
        sourceContextHeight = 1.0

        sourceRadius.dirty = true
        sourceScale.dirty = true
        sourcePointValue.dirty = true
        sourceRotation.dirty = true

        destinationRadius.dirty = true
        destinationScale.dirty = true
        destinationPointValue.dirty = true
        destinationRotation.dirty = true
    }

    /**
     * This sets the scale of the source raw value without any influences of the transformation
     * and without normalisation nor anything.
     * @return
     */
    fun setSourceScale(scale: Float) {
        // Every setter follows this pattern: store the value, mark it clean, and call onSet, which
        // marks the counterpart dirty so it is recomputed from this value on its next read.
        val b = sourceScaleRef
        if (isThreadSafe()) {
            lock.withLock {
                b.value = scale
                b.dirty = false
                b.onSet()
            }
        } else {
            b.value = scale
            b.dirty = false
            b.onSet()
        }
    }

    /**
     * This will set the scale of the source. If the scale is higher than the radius than the radius will
     * be resized automatically.
     * @param radius
     */
    fun fitSourceRadius(radius: Float) {
        // ratio = radius / scale. It falls back to 1 when it is non-finite, e.g. when scale is 0.
        // The given value becomes the larger of the two, and the other keeps the old proportion.
        // Example: radius 20, scale 10 (ratio 2), fit 30 -> radius 30, scale 15. Radius 5, scale
        // 10 (ratio 0.5), fit 30 -> radius 15, scale 30.
        var ratio = getSourceRadius() / getSourceScaleRaw()
        if (!ratio.isFinite()) {
            ratio = 1f
        }
        if (getSourceRadius() >= getSourceScaleRaw()) {
            setSourceRadius(radius)
            setSourceScale(radius / ratio)
        } else {
            setSourceRadius(radius * ratio)
            setSourceScale(radius)
        }
    }

    /**
     * This sets the rotation of the source raw value without any influences of the transformation
     * and without normalisation nor anything.
     * @return
     */
    fun setSourceRotation(rotation: Float) {
        val b = sourceRotationRef
        if (isThreadSafe()) {
            lock.withLock {
                b.value = rotation
                b.dirty = false
                b.onSet()
            }
        } else {
            b.value = rotation
            b.dirty = false
            b.onSet()
        }
    }

    /**
     * This sets the radius of the source raw value without any influences of the transformation and
     * without any Modifications like Normalisations
     * @return
     */
    fun setSourceRadius(radius: Float) {
        val b = sourceRadiusRef
        if (isThreadSafe()) {
            lock.withLock {
                b.value = radius
                b.dirty = false
                b.onSet()
            }
        } else {
            b.value = radius
            b.dirty = false
            b.onSet()
        }
    }

    /**
     * Both coordinates are written unconditionally, and the source point is marked dirty.
     */
    open fun setDestinationPosition(x: Float, y: Float) {
        if (isThreadSafe()) {
            lock.withLock {
                destinationPointValue.value[0] = x
                destinationPointValue.value[1] = y
                destinationPointValue.dirty = false
                destinationPointValue.onSet()
            }
        } else {
            destinationPointValue.value[0] = x
            destinationPointValue.value[1] = y
            destinationPointValue.dirty = false
            destinationPointValue.onSet()
        }
    }

    open fun translateDestination(dx: Float, dy: Float) {
        // Reading the coordinates first resolves a dirty destination point, so the offset is added
        // to the current mapped position.
        val x = getDestinationX()
        val y = getDestinationY()
        if (isThreadSafe()) {
            lock.withLock {
                val lx = getDestinationX()
                val ly = getDestinationY()
                destinationPointValue.value[0] = lx + dx
                destinationPointValue.value[1] = ly + dy
                destinationPointValue.dirty = false
                destinationPointValue.onSet()
            }
        } else {
            destinationPointValue.value[0] = x + dx
            destinationPointValue.value[1] = y + dy
            destinationPointValue.dirty = false
            destinationPointValue.onSet()
        }
    }

    /**
     * This will set the scale of the destination. If the scale is higher than the radius than the radius will
     * be resized automatically.
     * @param radius
     */
    fun fitDestinationRadius(radius: Float) {
        // Same rule as fitSourceRadius, applied to the destination pair: the given value becomes
        // the larger of radius and scale.
        var ratio = getDestinationRadiusValue() / getDestinationScaleRaw()
        if (!ratio.isFinite()) {
            ratio = 1f
        }
        if (getDestinationRadiusValue() >= getDestinationScaleRaw()) {
            setDestinationRadius(radius)
            setDestinationScale(radius / ratio)
        } else {
            setDestinationRadius(radius * ratio)
            setDestinationScale(radius)
        }
    }

    /**
     * This sets the scale of the destination raw value without any influences of the transformation
     * and without normalisation nor anything.
     */
    fun setDestinationScale(scale: Float) {
        val b = destinationScaleRef
        if (isThreadSafe()) {
            lock.withLock {
                b.value = scale
                b.dirty = false
                b.onSet()
            }
        } else {
            b.value = scale
            b.dirty = false
            b.onSet()
        }
    }

    /**
     * This sets the rotation of the destination raw value without any influences of the transformation
     * and without normalisation nor anything.
     * @return
     */
    fun setDestinationRotation(rotation: Float) {
        val b = destinationRotationRef
        if (isThreadSafe()) {
            lock.withLock {
                b.value = rotation
                b.dirty = false
                b.onSet()
            }
        } else {
            b.value = rotation
            b.dirty = false
            b.onSet()
        }
    }

    /**
     * This sets the radius of the destination raw value without any influences of the transformation and
     * without any Modifications like Normalisations
     * @return
     */
    fun setDestinationRadius(radius: Float) {
        val b = destinationRadiusRef
        if (isThreadSafe()) {
            lock.withLock {
                b.value = radius
                b.dirty = false
                b.onSet()
            }
        } else {
            b.value = radius
            b.dirty = false
            b.onSet()
        }
    }

    /**
     * This will set the Source [TransformedVector.getSourceX], [TransformedVector.getSourceY]
     * radius and angle as a normation but with a scope of 0 to the min(width, height).
     */
    open fun setSourceScaled(
        x: Double,
        y: Double,
        radius: Double,
        scale: Double,
        rotation: Float
    ) {
        // Normalized inputs are scaled back to raw units. Radius and scale use min(width, height);
        // x uses width and y uses height. Example: width 800, height 600, x 0.5, radius 0.1 -> x
        // 400, radius 60. Non-finite arguments leave their values untouched.
        if (isThreadSafe()) {
            lock.withLock {
                if (radius.isFinite() && !scale.isFinite()) {
                    fitSourceRadius(radius.times(getMinContextSize()).toFloat())
                } else if (!radius.isFinite() && scale.isFinite()) {
                    fitSourceRadius(scale.times(getMinContextSize()).toFloat())
                } else if (radius.isFinite() && scale.isFinite()) {
                    setSourceRadius(radius.times(getMinContextSize()).toFloat())
                    setSourceScale(scale.times(getMinContextSize()).toFloat())
                }
                if (rotation.isFinite()) setSourceRotation(rotation)

                resolveSourcePoint()
                if (x.isFinite()) {
                    sourcePointValue.value[0] = (x * sourceContextWidth).toFloat()
                    sourcePointValue.dirty = false
                    sourcePointValue.onSet()
                }
                if (y.isFinite()) {
                    sourcePointValue.value[1] = (y * sourceContextHeight).toFloat()
                    sourcePointValue.dirty = false
                    sourcePointValue.onSet()
                }
            }
        } else {
            if (radius.isFinite() && !scale.isFinite()) {
                fitSourceRadius(radius.times(getMinContextSize()).toFloat())
            } else if (!radius.isFinite() && scale.isFinite()) {
                fitSourceRadius(scale.times(getMinContextSize()).toFloat())
            } else if (radius.isFinite() && scale.isFinite()) {
                setSourceRadius(radius.times(getMinContextSize()).toFloat())
                setSourceScale(scale.times(getMinContextSize()).toFloat())
            }
            if (rotation.isFinite()) setSourceRotation(rotation)

            resolveSourcePoint()
            if (x.isFinite()) {
                sourcePointValue.value[0] = (x * sourceContextWidth).toFloat()
                sourcePointValue.dirty = false
                sourcePointValue.onSet()
            }
            if (y.isFinite()) {
                sourcePointValue.value[1] = (y * sourceContextHeight).toFloat()
                sourcePointValue.dirty = false
                sourcePointValue.onSet()
            }
        }
    }

    /**
     * This will set the Source [TransformedVector.getSourceX], [TransformedVector.getSourceY]
     * radius and angle as a normation but with a scope of 0 to the min(width, height).
     *
     * @param x
     * @param y
     * @param radius
     * @param rotation
     */
    open fun setSourceScaledRadius(
        x: Double,
        y: Double,
        radius: Double,
        rotation: Float
    ) {
        // The scale is passed as NaN, so the radius is fitted and the radius/scale ratio is kept.
        setSourceScaled(x, y, radius, Double.NaN, rotation)
    }

    /**
     * This will set the Source radius as a normation but with a scope of 0 to the min(width, height). <br></br>
     * This adjust the other radius values to match the ration of before.
     *
     * @param radius
     */
    fun setSourceRadiusNormalized(radius: Double) {
        // The normalized radius is multiplied by min(width, height) and then fitted, so the scale
        // keeps its proportion to the radius.
        fitSourceRadius(radius.times(getMinContextSize()).toFloat())
    }

    /**
     * This will set the Source [TransformedVector.getSourceX], [TransformedVector.getSourceY]
     * and the rotation.
     * @param x
     * @param y
     * @param rotation
     */
    open fun setSource(
        x: Float = getSourceX(),
        y: Float = getSourceY(),
        rotation: Float = getSourceRotationRaw()
    ) {
        // Defaults are the current values, so omitted arguments keep what is stored. Radius and
        // scale are passed as NaN and stay untouched.
        setSourceFull(x, y, Float.NaN, Float.NaN, rotation)
    }

    /**
     * This will set the Source [TransformedVector.getSourceX], [TransformedVector.getSourceY]
     * radius x and y scale and rotation. Radius and scale can be set to [Float.NaN] to keep the value.
     *
     * @param x
     * @param y
     * @param radius
     * @param scale
     * @param rotation
     */
    open fun setSourceFull(
        x: Float,
        y: Float,
        radius: Float,
        scale: Float,
        rotation: Float
    ) {
        if (isThreadSafe()) {
            lock.withLock {
                if (radius.isFinite() && !scale.isFinite()) {
                    fitSourceRadius(radius)
                } else if (!radius.isFinite() && scale.isFinite()) {
                    fitSourceRadius(scale)
                } else if (radius.isFinite() && scale.isFinite()) {
                    setSourceRadius(radius)
                    setSourceScale(scale)
                }
                // Unlike setDestinationFull, rotation and both coordinates are written
                // unconditionally, so a NaN passed here is stored, not skipped.
                setSourceRotation(rotation)

                sourcePointValue.value[0] = x
                sourcePointValue.value[1] = y
                sourcePointValue.dirty = false
                sourcePointValue.onSet()
            }
        } else {
            if (radius.isFinite() && !scale.isFinite()) {
                fitSourceRadius(radius)
            } else if (!radius.isFinite() && scale.isFinite()) {
                fitSourceRadius(scale)
            } else if (radius.isFinite() && scale.isFinite()) {
                setSourceRadius(radius)
                setSourceScale(scale)
            }
            setSourceRotation(rotation)

            sourcePointValue.value[0] = x
            sourcePointValue.value[1] = y
            sourcePointValue.dirty = false
            sourcePointValue.onSet()
        }
    }

    override fun toString(): String {
        return "TransformedVector(sourceContextWidth=" + sourceContextWidth + ", sourceContextHeight=" + sourceContextHeight + ", transformation=" + transformation + ", sourceRotationRaw=" + getSourceRotationRaw() + ", destinationRotationRaw=" + getDestinationRotationRaw() + ", sourceRadiusRaw=" + getSourceRadiusRaw() + ", destinationRadiusRaw=" + getDestinationRadiusRaw() + ", sourcePositionRaw=" + resolveSourcePoint() + ", destinationPositionRaw=" + resolveDestinationPoint() + ")"
    }

    protected fun finalize() {
        TransformedVectorPool.forget(this)
    }

    protected inner class LazyVector<R, T>(
        var value: T,
        val updateFromRaw: (T) -> T,
        val onSet: () -> Unit
    ) {
        /**
         * Starts dirty, so a fresh instance computes from its counterpart on first read.
         */
        var dirty: Boolean = true
    }

    /**
     * Set the [TransformedVector]s internal Transformation.
     *
     * @param matrix Transformation matrix. `null` for unit matrix.
     * @param width  Input width the [TransformedVector]s internal `x` value range should be mapped (to `[0, 1]`).
     * @param height Input height the [TransformedVector]s internal `y` value range should be mapped (to `[0, 1]`).
     */
    open fun updateTransformation(
        matrix: TransformMatrix? = null,
        width: Double = 1.0,
        height: Double = 1.0
    ) {
        // The matrix, its inverse, the context size and the dirty flags change together under one
        // lock hold, so a reader never sees a new matrix with an old inverse.
        if (isThreadSafe()) {
            lock.withLock {
                applyTransformation(matrix, width, height)
            }
        } else {
            applyTransformation(matrix, width, height)
        }
    }

    open fun setTransformation(
        matrix: TransformMatrix?,
        width: Float,
        height: Float
    ) {
        updateTransformation(matrix, width.toDouble(), height.toDouble())
    }

    open fun setTransformationInt(
        matrix: TransformMatrix?,
        width: Int,
        height: Int
    ) {
        updateTransformation(matrix, width.toDouble(), height.toDouble())
    }

    protected abstract inner class LazyFloat
    internal constructor(
        var value: Float,
        val onSet: () -> Unit
    ) {
        abstract fun computeValue(value: Float): Float

        var dirty = true
    }

    /**
     * Instances the pool creates itself use the default threadSafe = false. threadSafe is a val,
     * so a released instance keeps its own setting when it is handed out again.
     */
    companion object TransformedVectorPool : ObjectPool<TransformedVector>(1000, { TransformedVector() }) {
        /**
         * Recycle a [TransformedVector] for later reusage, via.
         *
         * ```
         * TransformedVector.obtain();
         * ```
         *
         * The InstanceVar isThreadSafe will no Reset, because this var should not be set before. This also can say that all vectors
         * retrieved from the pool are thread safe or all are not thread-safe.
         */
        @JvmStatic
        public override fun obtain(): TransformedVector = super.obtain()
    }
}
