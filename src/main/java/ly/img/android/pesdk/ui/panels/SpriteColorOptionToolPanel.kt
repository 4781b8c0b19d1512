package ly.img.android.pesdk.ui.panels

import app.option.ColorOption
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker

/**
 * Base of the panels that colour the selected sticker, with the colours of [UiConfigSticker].
 */
abstract class SpriteColorOptionToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
    /**
     * The sticker layer being coloured, or null.
     */
    protected val currentSpriteLayerSettings: SpriteLayerSettings?
        get() = editedLayer as? SpriteLayerSettings

    override val colorList: ArrayList<ColorOption>
        get() = stateHandler.getStateModel(UiConfigSticker::class.java).stickerColorList

    override fun getHistoryLevel(): Int = 2

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)
}
