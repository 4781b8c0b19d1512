/*
 * Describes an overlay image with a blend mode and an opacity. Both can be set only inside the
 * class: by the constructor here, and again when rebuilt from a parcel. They are parcelled after
 * the base fields, the blend mode by ordinal. Equality and hash use only the overlay image source,
 * so two overlays are told apart by neither id, opacity nor blend mode.
 */
package app.fonts

import android.os.Parcel
import android.os.Parcelable
import blend.BlendMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import context.DefaultImageResource

open class OverlayAsset : Asset {
  val overlaySource: ImageSource
  var opacity = 0.5f
    private set
  var blendMode = BlendMode.NORMAL
    private set

  /**
   * The id must be non-null, or the non-null assertion throws. The image source is built from a
   * resource id.
   */
  constructor(assetId: String?, overlayResId: Int, defaultBlendMode: BlendMode, defaultOpacity: Float) : super(assetId!!) {
    this.overlaySource = ImageSource.create(overlayResId)
    this.blendMode = defaultBlendMode
    this.opacity = defaultOpacity
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    overlaySource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
    opacity = parcel.readFloat()
    // The blend mode comes back by ordinal, so writer and reader need the same enum order. No -1
    // value is handled here.
    blendMode = BlendMode.values()[parcel.readInt()]
  }

  override fun describeContents() = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    val that = other as OverlayAsset
    return overlaySource == that.overlaySource
  }

  override fun hashCode() = overlaySource.hashCode()

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(overlaySource, flags)
    dest.writeFloat(opacity)
    dest.writeInt(blendMode.ordinal)
  }

  override val assetClass: Class<out Asset>
    get() = OverlayAsset::class.java

  companion object {
    /**
     * NONE stands for no overlay: normal blending at full opacity, with the default overlay
     * resource.
     */
    @JvmField
    val NONE = OverlayAsset("imgly_overlay_none", DefaultImageResource.overlayNone, BlendMode.NORMAL, 1.0f)

    @JvmField
    val CREATOR: Parcelable.Creator<OverlayAsset> = object : Parcelable.Creator<OverlayAsset> {
      override fun createFromParcel(source: Parcel): OverlayAsset {
        return OverlayAsset(source)
      }

      override fun newArray(size: Int): Array<OverlayAsset?> {
        return arrayOfNulls(size)
      }
    }
  }
}
