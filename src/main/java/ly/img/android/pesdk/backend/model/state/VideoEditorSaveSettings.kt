package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * The save settings of the video editor (ConfigProvider.VESDK): the frame rate of the exported
 * video, -1 for the rate of the source.
 */
open class VideoEditorSaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : SaveSettings(parcel) {
    val fixedFrameRate: Int by SettingDelegate(
        -1, Int::class.javaObjectType, RevertStrategy.NONE, true,
        arrayOf<String>(), null, null, null, null, null
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoEditorSaveSettings> {
            override fun createFromParcel(parcel: Parcel): VideoEditorSaveSettings = VideoEditorSaveSettings(parcel)

            override fun newArray(size: Int): Array<VideoEditorSaveSettings?> = arrayOfNulls(size)
        }
    }
}
