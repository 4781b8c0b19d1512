package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Model for the loading data: the [source]-[Uri] to load.
 */
open class LoadSettings : ImglySettings {

  constructor() : super()

  protected constructor(parcel: Parcel) : super(parcel)

  private val sourceHolder = SettingDelegate<Uri?>(
    null,
    Uri::class.java,
    RevertStrategy.PRIMITIVE,
    false,
    arrayOf("LoadSettings.SOURCE"))
  var source: Uri? by sourceHolder

  /**
   * This always returns false, so the loaded source is never treated as revertible.
   */
  override fun checkRevertible(): Boolean {
    return false
  }

  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any {
    return super.clone()
  }

  companion object {

    /**
     * We need this to parcel the class with Android's build-in parcel mechanism.
     */
    @SuppressWarnings("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<LoadSettings> = object : Parcelable.Creator<LoadSettings> {
      @SuppressWarnings("paramName")
      override fun createFromParcel(`in`: Parcel): LoadSettings {
        return LoadSettings(`in`)
      }

      override fun newArray(size: Int): Array<LoadSettings?> {
        return arrayOfNulls(size)
      }
    }

    /**
     * Builds a video composition [Uri] that you can use as [source].
     *
     * @param widthPixels  The wanted output video width in pixels.
     * @param heightPixels The wanted output video height in pixels.
     * @param framesPerSecond    The wanted frames per second of the video.
     * @return The [Uri] you can use to generate a video composition.
     */
    fun createVideoCompositionUri(widthPixels: Int, heightPixels: Int, framesPerSecond: Int): Uri {
      return Uri.parse("VESDK://composition_video?width=$widthPixels&height=$heightPixels&fps=$framesPerSecond")
    }
  }
}
