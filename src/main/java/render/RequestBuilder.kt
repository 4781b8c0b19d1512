/*
 * A reusable request that an operation fills from a RenderRequest, changes where its source needs
 * something different, and passes on as the SourceRequest whose requested value is itself.
 * Instances come from a shared pool of up to 32: obtain resets every field, while recycle returns
 * the instance without clearing it. The region and the transformation are objects owned by the
 * builder, and the setters copy into them, so a rect or matrix passed in can change later without
 * affecting the builder.
 */
package render

import android.graphics.Matrix
import android.graphics.RectF
import geometry.MultiRect
import geometry.TransformMatrix

/**
 * A pooled, changeable [RenderRequest]; it is also the [SourceRequest] for itself. Obtain it,
 * set it, pass it on, recycle it.
 */
class RequestBuilder private constructor() : RenderRequest, SourceRequest {
    private var preview = true
    override val isPreview: Boolean
        get() = preview
    /**
     * Made once per builder and kept across recycles; setRegion and set copy values into it.
     */
    override val region: MultiRect = MultiRect.obtainPermanent()
    override var width = 0
        private set
    override var height = 0
        private set
    override val transformation: TransformMatrix = TransformMatrix.permanent()
    override val requested: RenderRequest
        get() = this

    /**
     * Each setter returns this for chaining, for example
     * obtain(request).setPreview(false).setSize(w, h).
     */
    fun setPreview(preview: Boolean): RequestBuilder {
        this.preview = preview
        return this
    }

    fun setRegion(region: RectF): RequestBuilder {
        this.region.set(region)
        return this
    }

    fun setSize(width: Int, height: Int): RequestBuilder {
        this.width = width
        this.height = height
        return this
    }

    fun setTransformation(matrix: Matrix): RequestBuilder {
        transformation.set(matrix)
        return this
    }

    /**
     * Copies all five values of request.
     */
    fun set(request: RenderRequest): RequestBuilder {
        preview = request.isPreview
        region.set(request.region)
        width = request.width
        height = request.height
        transformation.set(request.transformation)
        return this
    }

    /**
     * Does not clear the fields, because obtain resets them. A builder changed after this call
     * changes the one that obtain hands out next.
     */
    fun recycle() {
        synchronized(pool) {
            if (pool.size < MAX_POOL_SIZE) pool.add(this)
        }
    }

    /**
     * Accepts any RenderRequest, not only builders, and compares all five values.
     */
    override fun equals(other: Any?): Boolean =
        other is RenderRequest && other.isPreview == preview && other.width == width &&
            other.height == height && other.region == region && other.transformation == transformation

    /**
     * Uses only region, width and height; for example a region hash of 7, width 2 and height 3
     * give (7*31+2)*31+3 = 6792.
     */
    override fun hashCode(): Int = (region.hashCode() * 31 + width) * 31 + height

    companion object {
        private const val MAX_POOL_SIZE = 32
        private val pool = ArrayList<RequestBuilder>()

        @JvmStatic
        fun obtain(): RequestBuilder {
            // Every field is reset here, because recycle leaves the old values in place.
            val builder = synchronized(pool) { pool.removeLastOrNull() } ?: RequestBuilder()
            builder.preview = true
            builder.region.setEmpty()
            builder.width = 0
            builder.height = 0
            builder.transformation.reset()
            return builder
        }

        /**
         * A request like [dependOn], to be changed where the source must differ.
         */
        @JvmStatic
        fun obtain(dependOn: RenderRequest): RequestBuilder = obtain().set(dependOn)
    }
}
