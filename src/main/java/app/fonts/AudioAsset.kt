/*
 * Wraps an audio source as an asset that can be passed through a Parcel. It adds a title, a uri
 * and a selected index to the base id, label and change flag. Assets are rebuilt from a parcel
 * through CREATOR.
 */
package app.fonts

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.AudioSource

class AudioAsset : Asset {
  val audioSource: AudioSource
  private var title: String?
  private var uri: String?
  private var selectedIndex = -1

  /**
   * Reads the fields in the same order that writeToParcel writes them, after the base class has
   * read its own. The audio source must be present, or the non-null assertion throws.
   */
  constructor(parcel: Parcel) : super(parcel) {
    audioSource = parcel.readParcelable(AudioSource::class.java.classLoader)!!
    title = parcel.readString()
    uri = parcel.readString()
    selectedIndex = parcel.readInt()
  }

  override val assetClass = AudioAsset::class.java

  override fun describeContents() = 0

  /**
   * The base fields go first, so the parcel constructor must call super before reading these four.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(audioSource, flags)
    dest.writeString(title)
    dest.writeString(uri)
    dest.writeInt(selectedIndex)
  }

  companion object {
    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<AudioAsset> = object : Parcelable.Creator<AudioAsset> {
      override fun createFromParcel(source: Parcel) = AudioAsset(source)
      override fun newArray(size: Int) = arrayOfNulls<AudioAsset>(size)
    }

    @JvmField
    var defaultVisible = true
    @JvmField
    var defaultLocked = true
  }
}
