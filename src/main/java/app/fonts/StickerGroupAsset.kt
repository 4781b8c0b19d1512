/*
 * Groups several stickers as variants of one. The first sticker's image serves as the group's own
 * source, and index lookups go through the AssetList interface. The list is copied at construction
 * and written to the parcel after the StickerAsset fields. Equality and hash follow the first
 * sticker's source only.
 */
package app.fonts

import android.os.Parcel
import android.os.Parcelable
import collections.CollectionUtils

class StickerGroupAsset : StickerAsset, Asset.AssetList {
  private val stickers: List<StickerAsset>

  /**
   * The first sticker supplies the source. The list is copied into a new list, so later changes to
   * the caller's list do not reach the group.
   */
  constructor(id: String, stickerAssets: List<StickerAsset>, options: StickerOptions? = StickerOptions.NO_OPTIONS) : super(id, CollectionUtils.first(stickerAssets).stickerSource, options) {
    stickers = List(stickerAssets.size) { stickerAssets[it] }
  }

  /**
   * Replaces the source-based count with the number of stickers. getAsset takes indexes 0 to
   * variantCount - 1 and throws outside that range.
   */
  override val variantCount: Int
    get() = stickers.size

  protected constructor(parcel: Parcel) : super(parcel) {
    // readArrayList rebuilds the list that writeList wrote last in writeToParcel, so the list must
    // stay the final field.
    @Suppress("UNCHECKED_CAST")
    stickers = parcel.readArrayList(StickerAsset::class.java.classLoader) as ArrayList<StickerAsset>
  }

  override fun describeContents() = 0

  override fun equals(other: Any?): Boolean {
    return when {
      this === other -> true
      // Requires exactly the StickerGroupAsset class, so a plain StickerAsset with the same source
      // is not equal to a group.
      other == null || StickerGroupAsset::class.java != other.javaClass -> false
      else -> {
        val that = other as StickerGroupAsset
        stickerSource == that.stickerSource
      }
    }
  }

  override fun hashCode(): Int {
    return stickerSource.hashCode()
  }

  override fun getAsset(index: Int) = stickers[index]

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeList(stickers)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<StickerGroupAsset> = object : Parcelable.Creator<StickerGroupAsset> {
      override fun createFromParcel(source: Parcel) = StickerGroupAsset(source)

      override fun newArray(size: Int) = arrayOfNulls<StickerGroupAsset>(size)
    }
  }
}
