/*
 * Holds the settings of the overlay layer: its asset, blend mode and intensity. Each value is
 * stored through a SettingDelegate that emits its own event key when it changes. The layer is
 * always needed and is drawn by an OverlayLayer built from the state handler and these settings.
 * When released while the overlay feature is enabled, the three values are reset. CREATOR rebuilds
 * the settings from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.fonts.OverlayAsset
import tools.ToolType
import blend.BlendMode
import layers.OverlayLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.clamp

open class OverlaySettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {
    var overlayAsset: OverlayAsset by SettingDelegate(
        OverlayAsset.NONE, OverlayAsset::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("OverlaySettings.BACKDROP"), null, null, null, null, null
    )
    var blendMode: BlendMode by SettingDelegate(
        BlendMode.NORMAL, BlendMode::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("OverlaySettings.BLEND_MODE"), null, null, null, null, null
    )
    /**
     * This is the stored value behind intensity. Writes go through intensity, which clamps them.
     */
    private var overlayIntensity: Float by SettingDelegate(
        0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("OverlaySettings.INTENSITY"), null, null, null, null, null
    )

    final override fun isToolActive(): Boolean {
        return hasFeature(ToolType.OVERLAY)
    }

    override fun getStateKey(): Int? {
        return EditorShowState.defaultCanvasMode
    }

    var intensity: Float
        set(value) {
            // For example, 1.7 is stored as 1 and -0.2 as 0.
            overlayIntensity = value.clamp(0, 1)
        }
        get() = overlayIntensity

    override fun getLayerName(): String? {
        return null
    }

    protected override fun createLayer():
            OverlayLayer {
        return OverlayLayer(stateHandler, this)
    }

    override fun onRelease() {
        super.onRelease()
        // Resets intensity to 0, the blend mode to NORMAL and the asset to NONE, but only when the
        // overlay tool is available.
        if(isToolActive()) {
            intensity = 0f
            blendMode = BlendMode.NORMAL
            overlayAsset = OverlayAsset.NONE
        }
    }

    override fun needsLayer(): Boolean {
        return true
    }

    override fun getAspectRatio(): Float {
        return 1f
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OverlaySettings> {
            override fun createFromParcel(parcel: Parcel): OverlaySettings {
                return OverlaySettings(parcel)
            }

            override fun newArray(size: Int): Array<OverlaySettings?> {
                return arrayOfNulls(size)
            }
        }
    }

}
