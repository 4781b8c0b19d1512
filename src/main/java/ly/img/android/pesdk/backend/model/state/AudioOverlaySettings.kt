package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.fonts.AudioAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

/**
 * Settings for the selected audio overlay
 */
open class AudioOverlaySettings @JvmOverloads constructor(parcel: Parcel? = null) :
    ImglySettings(parcel) {
    /**
     * The current selected audio overlay or null if no audio overlay is selected.
     */
    var audioOverlay by SettingDelegate<AudioAsset?>(
        null,
        revertStrategy = RevertStrategy.NONE,
        callOnChange = arrayOf("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED")
    )

    /**
     * The start in nano seconds
     */
    var startInNanoseconds by SettingDelegate(
        0L,
        revertStrategy = RevertStrategy.NONE,
        callOnChange = arrayOf("AudioOverlaySettings.START_TIME")
    )

    /**
     * The stored audio level, see [audioLevel].
     */
    private var audioLevelValue by SettingDelegate(
        0f,
        revertStrategy = RevertStrategy.NONE,
        callOnChange = arrayOf("AudioOverlaySettings.AUDIO_LEVEL")
    )

    /**
     * A value between -1 and 1; values outside of this range are clamped.
     */
    var audioLevel: Float
        get() = audioLevelValue
        set(value) {
            // Clamps the value, e.g. 1.5 is stored as 1 and -3 as -1.
            audioLevelValue = MathUtils.clamp(value, -1f, 1f)
        }

    private fun shouldRevert() = true

    override fun onRelease() {
        super.onRelease()
        // Puts each value back to its delegate default: no overlay, start 0, level 0. The backing
        // field is written directly, since 0 is already in range.
        if (shouldRevert()) {
            audioOverlay = null
            startInNanoseconds = 0
            audioLevelValue = 0.0f
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioOverlaySettings> {
            override fun createFromParcel(
                source: Parcel
            ): AudioOverlaySettings {
                return AudioOverlaySettings(source)
            }

            override fun newArray(
                size: Int
            ): Array<AudioOverlaySettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
