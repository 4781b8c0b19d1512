package ly.img.android.pesdk.backend.decoder

import android.content.ContentResolver
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import cache.CacheQuality
import geometry.MultiRect
import geometry.Size2
import kotlin.math.max
import kotlin.math.min

/**
 * Base of the decoders that make bitmaps of an image at a requested size or of a region of it.
 */
abstract class Decoder {

    private var cachedSize: Size2? = null

    /**
     * The full size of the image, read once by [decodeSize] until [invalidateSize].
     */
    val size: Size2
        get() = cachedSize ?: decodeSize().also { cachedSize = it }

    protected abstract fun decodeSize(): Size2

    fun invalidateSize() {
        cachedSize = null
    }

    open val isVector: Boolean
        get() = false

    abstract fun getBitmap(width: Int, height: Int, forceExactSize: Boolean, cacheQuality: CacheQuality?): Bitmap?

    /**
     * The [region] of the image, where the whole image is laid over [bounds].
     */
    abstract fun getBitmap(bounds: RectF, region: RectF): Bitmap?

    /**
     * The [slice] of the image in image pixels, subsampled by [sampleSize].
     */
    abstract fun getBitmap(slice: MultiRect, sampleSize: Int): Bitmap?

    abstract fun getDrawable(): Drawable?

    /**
     * The factor by which the image is larger than [width] x [height]: with [fitInside] the larger
     * of the two side ratios, so the image scaled down by it fits inside; else the smaller one.
     */
    fun calculateExactSample(width: Float, height: Float, fitInside: Boolean): Float {
        val xSample = size.width / width
        val ySample = size.height / height
        return if (fitInside) max(xSample, ySample) else min(xSample, ySample)
    }

    fun calculateExactSample(width: Int, height: Int, fitInside: Boolean): Float =
        calculateExactSample(width.toFloat(), height.toFloat(), fitInside)

    companion object {
        /**
         * The android.resource uri of a resource, e.g. android.resource://pkg/drawable/name.
         */
        @JvmStatic
        fun resourceToUri(resources: Resources, resourceId: Int): Uri = Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(resources.getResourcePackageName(resourceId))
            .appendPath(resources.getResourceTypeName(resourceId))
            .appendPath(resources.getResourceEntryName(resourceId))
            .build()
    }
}
