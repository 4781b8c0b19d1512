/*
 * Declares the editor's load settings as a parcelable settings model. Instances are rebuilt from a
 * Parcel through CREATOR, report themselves as not revertible, and clone through the parent class.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import context.DefaultImageResource

open class EditorLoadSettings : ImglySettings {
    private val loadSettings by lazy { getStateModel(LoadSettings::class.java) }
    private val loadState by lazy { getStateModel(LoadState::class.java) }

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Always false, so these settings report themselves as not revertible.
     */
    override fun checkRevertible(): Boolean {
        return false
    }

    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        var thumbnailSize = 64
        /**
         * Created once, when the companion object is first initialised, and then shared.
         */
        private val placeholderSource = ImageSource.create(DefaultImageResource.placeholder)
        @JvmField
        val CREATOR: Parcelable.Creator<EditorLoadSettings> = object : Parcelable.Creator<EditorLoadSettings> {
            override fun createFromParcel(source: Parcel): EditorLoadSettings = EditorLoadSettings(source)
            override fun newArray(size: Int): Array<EditorLoadSettings?> = arrayOfNulls(size)
        }
    }
}
