/*
 * Adds photo export options to SaveSettings: an EXIF mode, which defaults to a DefaultExifMode,
 * and a JPEG quality, which defaults to 80. Both are read-only here and use RevertStrategy.NONE.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import exif.DefaultExifMode
import exif.ExifMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class PhotoEditorSaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : SaveSettings(parcel) {
    val exifMode: ExifMode by SettingDelegate(
        DefaultExifMode(), ExifMode::class.java, RevertStrategy.NONE, true,
        arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Of the two settings, only this one names an event key for its changes.
     */
    val jpegQuality: Int by SettingDelegate(
        80, Int::class.javaObjectType, RevertStrategy.NONE, true,
        arrayOf("AbstractSaveSettings.JPEG_QUALITY"), null, null, null, null, null
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PhotoEditorSaveSettings> {
            override fun createFromParcel(parcel: Parcel): PhotoEditorSaveSettings {
                return PhotoEditorSaveSettings(parcel)
            }

            override fun newArray(size: Int): Array<PhotoEditorSaveSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
