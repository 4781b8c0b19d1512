package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker
import ly.img.android.pesdk.utils.ResettableValue
import ly.img.android.pesdk.utils.ThreadUtils
import text.overlay.StateHolder

open class SmartStickerConfig @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * The weather provider that the app sets for the weather stickers: a [StateHolder] class with a
     * no-argument constructor; null for none.
     */
    var weatherProviderClassValue: Class<out StateHolder>? by SettingDelegate(
        null, Class::class.java, RevertStrategy.PRIMITIVE, true,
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
     * to stateHandler. It is null when no class is set. newInstance throws if that constructor
     * is missing or inaccessible.
     */
    private val weatherProvider = ResettableValue {
        weatherProviderClassValue?.newInstance()?.apply { setModelManager(stateHandler) }
    }

    val stateHolder: StateHolder? get() = weatherProvider.value

    /**
     * Queues a content update for every image sticker that is drawn from the weather provider (a
     * [SmartWeatherSticker]), e.g. for a subclass whose provider got new weather.
     */
    protected fun refreshWeatherLayers() {
        getStateModel(LayerListSettings::class.java).apply {
            // The layer list is locked while it is gone through, as the list asks.
            synchronized(layers) {
                for (layer in layers) {
                    if (layer is ImageStickerLayerSettings &&
                        layer.stickerAsset.stickerSource.drawableClass?.let { SmartWeatherSticker::class.java.isAssignableFrom(it) } == true
                    ) {
                        // Queued through ThreadUtils.post instead of being called inside the loop.
                        ThreadUtils.post { layer.updateContent() }
                    }
                }
            }
        }
    }
}
