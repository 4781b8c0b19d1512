/*
 * Describes a sticker image with optional editing options. A sticker is built from a resource id,
 * an image source, a uri or base64 text. The uri and base64 factories mark the new sticker as
 * changed, and that flag is parcelled with the base fields. Equality and hash use only the image
 * source. Options are parcelled as an ordinal, with -1 for null. The variant count comes from the
 * image source, and StickerGroupAsset overrides it.
 */
package app.fonts

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import ly.img.android.pesdk.backend.decoder.ImageSource

open class StickerAsset : Asset {
  // The amount of variants
  open val variantCount get() = stickerSource.variantCount

  val stickerSource: ImageSource
  val options: StickerOptions?

  enum class StickerOptions {
    NO_OPTIONS,
    SOLID_STICKER,
    COLORIZED_STICKER,
    ADJUSTMENT_OPTIONS;

    companion object {
      @JvmField
      var defaultSolid = SOLID_STICKER
      @JvmField
      var defaultColorized = COLORIZED_STICKER
    }
  }

  /**
   * The default options apply only when the argument is left out. An explicit null is kept and
   * later parcelled as -1. The id is asserted non-null.
   */
  constructor(assetId: String?, stickerSource: ImageSource, options: StickerOptions? = StickerOptions.NO_OPTIONS) : super(assetId!!) {
    this.stickerSource = stickerSource
    this.options = options
  }

  constructor(assetId: String?, stickerResId: Int, options: StickerOptions?) : super(assetId!!) {
    this.stickerSource = ImageSource.create(stickerResId)
    this.options = options
  }

  protected constructor(`in`: Parcel) : super(`in`) {
    stickerSource = `in`.readParcelable(ImageSource::class.java.classLoader)!!
    val headerInt = `in`.readInt()
    // A value of -1 restores null; any other value indexes the enum by ordinal.
    options = if (headerInt == -1) null else StickerOptions.values()[headerInt]
  }

  override fun describeContents() = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    val that = other as StickerAsset
    return stickerSource == that.stickerSource
  }

  override fun hashCode(): Int {
    var result = stickerSource.hashCode()
    return result
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(stickerSource, flags)
    dest.writeInt(if (options == null) -1 else options.ordinal)
  }

  override val assetClass: Class<out Asset>
    get() = StickerAsset::class.java

  companion object {
    @JvmField
    var defaultOptions = StickerOptions.NO_OPTIONS

    /**
     * Create sticker from uri
     *
     * @param uri the uri to the sticker
     * @return the loaded StickerAsset
     */
    @JvmStatic
    fun createFromUri(uri: Uri?): StickerAsset {
      // The EXIF rotation is fixed on the source before it is wrapped. The id gets a random UUID,
      // so each upload is a new asset, even for the same uri.
      ImageSource.create(uri).apply {
        fixExifRotation()
        return StickerAsset("imgly_upload_" + UUID.randomUUID(), this, defaultOptions)
          .also { it.markChanged() }
      }
    }

    /**
     * Create sticker from a base64 encoded image
     *
     * @param base64 string containing a base64 encoded image
     * @return the loaded StickerAsset
     */
    fun createFromBase64(assetId: String?, base64: String?): StickerAsset {
      ImageSource.createFromBase64String(base64).apply {
        // Unlike createFromUri, the caller supplies the id, so two calls with the same id give
        // assets with the same id. The new sticker is marked as changed.
        return StickerAsset(assetId, this, defaultOptions)
          .also { it.markChanged() }
      }
    }

    @JvmField
    val CREATOR: Parcelable.Creator<StickerAsset> = object : Parcelable.Creator<StickerAsset> {
      override fun createFromParcel(source: Parcel) = StickerAsset(source)

      override fun newArray(size: Int) = arrayOfNulls<StickerAsset>(size)
    }
  }
}
