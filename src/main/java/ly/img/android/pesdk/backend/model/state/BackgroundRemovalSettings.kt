/*
 * Holds a parcelable flag for whether the background should be removed, starting at false and
 * firing "BackgroundRemovalSettings.REMOVE_BACKGROUND" on each change. onRelease runs the base
 * release first, then resets the flag to false, and CREATOR rebuilds instances from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of the background removal.
 */
open class BackgroundRemovalSettings @JvmOverloads constructor(
    parcel: Parcel? = null
) : ImglySettings(parcel) {
    /**
     * Whether the background should be removed.
     */
    var removeBackground by SettingDelegate(
        false,
        revertStrategy = RevertStrategy.PRIMITIVE,
        callOnChange = arrayOf("BackgroundRemovalSettings.REMOVE_BACKGROUND")
    )

    /**
     * Returns true unconditionally, so onRelease always resets the flag.
     */
    fun shouldRevert(): Boolean = true

    override fun onRelease() {
        super.onRelease()
        if (shouldRevert()) {
            removeBackground = false
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BackgroundRemovalSettings> {
            // Passes the Parcel to the parcel constructor.
            override fun createFromParcel(
                source: Parcel
            ): BackgroundRemovalSettings {
                return BackgroundRemovalSettings(source)
            }

            override fun newArray(
                size: Int
            ): Array<BackgroundRemovalSettings?> {
                // Returns an all-null array of the requested size.
                return arrayOfNulls(size)
            }
        }
    }
}
