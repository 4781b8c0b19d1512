/*
 * Describes a frame in one of two ways: by adjustments with a fixed ratio, or by a frame image
 * laid over the crop. It also decides which crop aspect ratios the frame fits. matchesCrop asks
 * getAspectRatio, which gives null for custom looks, the crop's own ratio for a fixed crop, or
 * else the frame image's width divided by its height. Image bounds are computed lazily and cached
 * in imageLimit and cropBounds, and both caches travel with the parcel. hashSeed alone is the hash
 * code, so frames that share a group id hash alike.
 */
package app.fonts

import frame.Adjustments
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import geometry.Size2 as ImageSize
import geometry.RectUtils
import java.math.BigDecimal
import java.math.MathContext
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.DecimalComparison

open class FrameAsset : Asset {
  val ratio: Float
  val adjustments: Adjustments?
  val frameSource: ImageSource? // The frame image source
  val thumbnailSource: ImageSource?
  val isLocked: Boolean
  val isFlipped: Boolean
  val hashSeed: Int // seed information to use when creating a hash code otherwise same content hash
  /**
   * This is null for frames built from adjustments, and hasFreeRatio treats null as a free ratio.
   */
  private val cropRatio: Crop?

  @JvmOverloads
  constructor(id: String, adjustments: Adjustments?, cropRatio: Float, locked: Boolean = false) : this(id, adjustments, cropRatio, locked, Int.MIN_VALUE)

  /**
   * Builds a frame from adjustments, with no image sources and no crop. Because frameSource is
   * null, hasCustomLook is true here whether or not adjustments is null.
   */
  private constructor(id: String, adjustments: Adjustments?, cropRatio: Float, locked: Boolean, hashSeed: Int) : super(id) {
    this.ratio = cropRatio
    this.adjustments = adjustments
    this.frameSource = null
    this.thumbnailSource = null
    this.cropRatio = null
    this.isLocked = locked
    this.isFlipped = false
    this.hashSeed = hashSeed
  }

  /**
   * A frame drawn from one image over the whole crop, for crops of [cropRatio] (any crop for a
   * free one). Frames of one [groupId] are the same look made for several ratios.
   */
  @JvmOverloads
  constructor(id: String, groupId: Int, cropRatio: Crop, frameSource: ImageSource, thumbnailSource: ImageSource? = null, locked: Boolean = false) : super(id) {
    // The ratio field is fixed at 1 here. The ratio the frame fits comes from cropRatio or the
    // image size instead.
    this.ratio = 1f
    this.adjustments = null
    this.frameSource = frameSource
    this.thumbnailSource = thumbnailSource
    this.cropRatio = cropRatio
    this.isLocked = locked
    this.isFlipped = false
    // The group id becomes the hash seed, so every ratio variant of one group has the same hash
    // code.
    this.hashSeed = groupId
  }

  /**
   * Indicates if this Frame has a custom look defined by [adjustments] or has neither [adjustments] nor a [frameSource]
   */
  open fun hasCustomLook(): Boolean {
    // Frames built from adjustments always count as custom, as do frames with neither image nor
    // adjustments. An image frame without adjustments does not count as custom.
    return adjustments != null || hasNoSource()
  }

  open fun hasFreeRatio() = cropRatio == null || cropRatio.isOpenRatio

  open fun hasNoSource() = frameSource == null && adjustments == null

  override fun describeContents() = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false

    val that = other as FrameAsset

    // Two frames are equal when the seed, both image sources, the ratio and the adjustments match,
    // and null sources equal null sources. cropRatio, isLocked and label take no part.
    return hashSeed == that.hashSeed && (frameSource == that.frameSource || frameSource == null && that.frameSource == null) && (thumbnailSource == that.thumbnailSource || thumbnailSource == null && that.thumbnailSource == null) && ratio == that.ratio && adjustments == that.adjustments
  }

  override fun hashCode() = hashSeed

  open fun getAspectRatio(): BigDecimal? {
    // Example: an image frame with a fixed 16:9 crop returns the crop's ratio. With a free crop
    // and a 400x300 image, it returns 400/300 = 1.333333, at seven significant digits.
    return when {
      hasCustomLook() -> null
      cropRatio != null && !cropRatio.isOpenRatio -> cropRatio.aspectRatio
      else -> computeAspectRatio()
    }
  }

  open fun getImageLimit(): Rect? {
    // The value is computed on the first call and kept. An unparcelled instance gets the cached
    // value back from the parcel.
    if (imageLimit == null) imageLimit = computeCropBounds()
    return imageLimit
  }

  private var imageLimit: Rect? = null

  private var cropBounds: Rect? = null

  open fun computeAspectRatio(): BigDecimal {
    // getAspectRatio reaches this only for frames that are not custom looks, that is, frames with
    // an image source. The result is the width over the height at DECIMAL32 precision.
    val limit = getImageLimit()!!
    return BigDecimal(limit.width()).divide(BigDecimal(limit.height()), MathContext.DECIMAL32)
  }

  open fun computeCropBounds(): Rect {
    if (cropBounds == null) {
      // Without a frame image the size falls back to zero, which gives an empty rect at the
      // origin.
      val size = frameSource?.size ?: ImageSize.ZERO
      cropBounds = RectUtils.create(0, 0, size.width, size.height)
    }
    return cropBounds!!
  }

  /**
   * Checks if this frame does match the given aspect ratio.
   */
  open fun matchesCrop(cropRatio: Crop?): Boolean {
    // The same Crop instance matches at once, and so does null on both sides.
    if (this.cropRatio === cropRatio) {
      return true
    }
    if (cropRatio != null) {
      val other = cropRatio.aspectRatio
      val self = getAspectRatio()
      // Compares the crop's ratio with this frame's ratio within TOLERANCE. A null own ratio (a
      // custom look) is replaced by the crop's own ratio, so the difference is 0 and any crop
      // matches. Example: 1.777778 against 1.778 differs by 0.000222, which is under 0.001, so it
      // matches.
      return DecimalComparison.of(other.subtract(if (self == null) cropRatio.aspectRatio else self).abs()).lessThan(BigDecimal(TOLERANCE))
    }
    return false
  }

  /**
   * The field order must match the parcel constructor exactly, including the cached imageLimit and
   * cropBounds.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeByte(if (isFlipped) 1.toByte() else 0.toByte())
    dest.writeParcelable(frameSource, flags)
    dest.writeParcelable(thumbnailSource, flags)
    dest.writeParcelable(cropRatio, flags)
    dest.writeParcelable(imageLimit, flags)
    dest.writeInt(hashSeed)
    dest.writeParcelable(adjustments, flags)
    dest.writeFloat(ratio)
    dest.writeInt(if (isLocked) 1 else 0)
    dest.writeParcelable(cropBounds, flags)
  }

  override val assetClass: Class<out Asset>
    get() = FrameAsset::class.java

  protected constructor(`in`: Parcel) : super(`in`) {
    isFlipped = `in`.readByte().toInt() != 0
    frameSource = `in`.readParcelable(ImageSource::class.java.classLoader)
    thumbnailSource = `in`.readParcelable(ImageSource::class.java.classLoader)
    cropRatio = `in`.readParcelable(Crop::class.java.classLoader)
    imageLimit = `in`.readParcelable(Rect::class.java.classLoader)
    hashSeed = `in`.readInt()
    adjustments = `in`.readParcelable(Adjustments::class.java.classLoader)
    ratio = `in`.readFloat()
    isLocked = `in`.readInt() != 0
    cropBounds = `in`.readParcelable(Rect::class.java.classLoader)
  }

  companion object {
    @JvmField
    var TOLERANCE = 0.001
    @JvmField
    val NONE = FrameAsset("imgly_frame_none", null, 1f)

    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<FrameAsset> = object : Parcelable.Creator<FrameAsset> {
      override fun createFromParcel(source: Parcel) = FrameAsset(source)
      override fun newArray(size: Int) = arrayOfNulls<FrameAsset>(size)
    }
  }
}
