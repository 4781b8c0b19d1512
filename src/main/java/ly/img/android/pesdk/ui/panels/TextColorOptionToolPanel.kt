package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText

/**
 * Base of the panels that pick a colour of the selected text layer (the text or the box behind
 * it); the colour is also kept in [UiStateText] for the next new text.
 */
abstract class TextColorOptionToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    protected val textConfig: UiConfigText = stateHandler.getStateModel(UiConfigText::class.java)

    protected val uiStateText: UiStateText = stateHandler.getStateModel(UiStateText::class.java)

    protected val currentTextLayerSettings: TextLayerSettings?
        get() = editedLayer as? TextLayerSettings

    override fun getHistoryLevel(): Int = 2

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)
}
