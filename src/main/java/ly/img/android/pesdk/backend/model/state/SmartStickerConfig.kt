package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.ResettableValue
import ly.img.android.pesdk.utils.ThreadUtils
import text.overlay.StateHolder

open class SmartStickerConfig @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    private val weatherProviderClassValue: Class<out StateHolder>? by SettingDelegate(
        StateHolder::class.java, Class::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf<String>(), null, null, null, null, null
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SmartStickerConfig> {
            override fun createFromParcel(parcel: Parcel): SmartStickerConfig {
                return SmartStickerConfig(parcel)
            }

            override fun newArray(size: Int): Array<SmartStickerConfig?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Created on first read from the configured class through its no-arg constructor, then bound
     * to settingsHandler. It is null when no class is set. newInstance throws if that constructor
     * is missing or inaccessible.
     */
    private val weatherProvider = ResettableValue {
        weatherProviderClassValue?.newInstance()?.apply { setModelManager(settingsHandler) }
    }

    val stateHolder: StateHolder? get() = weatherProvider.value

    /**
     * Queues a content update for every image sticker whose asset config has a "WeatherProvider"
     * provider.
     */
    protected fun refreshWeatherLayers() {
        getStateModel(LayerListSettings::class.java).apply {
            // Batches the layer-list access. The finally block ensures endTransaction runs even if
            // iteration throws.
            beginTransaction()
            try {
                for (layer in layerSettingsList) {
                    if (layer is ImageStickerLayerSettings &&
                        layer.getStickerAsset().config.hasProvider("WeatherProvider")
                    ) {
                        // Queued through ThreadUtils.post instead of being called inside the loop.
                        ThreadUtils.post { layer.updateContent() }
                    }
                }
            } finally {
                endTransaction()
            }
        }
    }
}
