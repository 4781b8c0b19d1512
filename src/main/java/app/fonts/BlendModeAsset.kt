/*
 * Carries one blend mode as an asset. The mode is parcelled by enum ordinal after the base fields,
 * and two instances compare equal by blend mode alone, whatever their ids.
 */
package app.fonts

import android.os.Parcel
import android.os.Parcelable
import blend.BlendMode

open class BlendModeAsset : Asset {
  val blendMode: BlendMode

  constructor(id: String, mode: BlendMode) : super(id) {
    this.blendMode = mode
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    val blendModeInt = parcel.readInt()
    // A value of -1 is read as NORMAL. Any other value indexes the enum by ordinal, so the ordinal
    // written in writeToParcel must match the enum order on the reading side.
    this.blendMode = if (blendModeInt == -1) BlendMode.NORMAL else BlendMode.values()[blendModeInt]
  }

  override fun describeContents() = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false

    val that = other as BlendModeAsset

    // Only the blend mode counts, so two assets with different ids but the same mode are equal and
    // share a hash code.
    return blendMode == that.blendMode
  }

  override fun hashCode(): Int {
    return blendMode.hashCode()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(blendMode.ordinal)
  }

  override val assetClass: Class<out Asset>
    get() = BlendModeAsset::class.java

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BlendModeAsset> = object : Parcelable.Creator<BlendModeAsset> {
      override fun createFromParcel(source: Parcel) = BlendModeAsset(source)

      override fun newArray(size: Int) = arrayOfNulls<BlendModeAsset>(size)
    }
  }
}
