package app.fonts

import android.os.Parcel
import android.os.Parcelable

/**
 * Base Asset to identify and compare them, also used to generate versions ids.
 */
abstract class Asset : Parcelable {
  val assetId: String
  var label: String? = null
  open val version: SemVersion?
    get() = null
  /**
   * A identifier that support different versions of one resource.
   *
   * Example:
   * Resources are embedded in the app and using the same pathname but changing
   * the content of that resource. In that case to trigger a reload
   * we need to have a different resource id without deleting this instance manually.
   *
   * ```Java class: "Stickers/birds_1_color"```
   *
   * ```json
   * {
   *  "version":{"major":1,"minor":0,"patch":0}
   * }
   * ```
   * would generate a versionId of "Stickers/birds_1_color-v1_0_0"
   */
  val versionedId: String
    get() {
      // A null version leaves the id unchanged, so unversioned assets keep their plain assetId.
      val withVersion = version?.let { "${assetId}-v${it.major}_${it.minor}_${it.patch}" }
      return if (withVersion == null) assetId else withVersion
    }

  var isChanged = false
    private set

  protected fun markChanged() {
    isChanged = true
  }

  abstract val assetClass: Class<out Asset>

  constructor(id: String) {
    this.assetId = id
  }

  /**
   * Reads label, assetId and isChanged in the exact order writeToParcel writes them. Subclasses
   * read their own fields only after this.
   */
  protected constructor(parcel: Parcel) {
    label = parcel.readString()
    // writeToParcel always writes a non-null assetId, so the assert holds for parcels it produced.
    assetId = parcel.readString()!!
    isChanged = parcel.readByte() == 1.toByte()
  }

  override fun describeContents() = 0

  /**
   * Equality needs the same runtime class and assetId. Label, version and isChanged are ignored.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    val asset = other as Asset
    return assetId == asset.assetId
  }

  override fun hashCode() = assetId.hashCode()

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(label)
    dest.writeString(assetId)
    dest.writeByte((if (isChanged) 1 else 0).toByte())
  }

  /**
   * Returns the count of assets in this asset
   *
   * @see StickerGroupAsset
   */
  open interface AssetList {
    val variantCount: Int
    fun getAsset(index: Int): Asset?
  }
}
