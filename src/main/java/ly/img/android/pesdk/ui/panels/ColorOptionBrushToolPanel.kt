package ly.img.android.pesdk.ui.panels

import app.option.ColorOption
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigBrush

/**
 * The colour panel of the brush tool: the colour of the brush, from the colours of [UiConfigBrush].
 */
open class ColorOptionBrushToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
    private val brushSettings = stateHandler.getStateModel(BrushSettings::class.java)

    override var color: Int
        get() = brushSettings.getBrushColor()
        set(newColor) {
            brushSettings.setBrushColor(newColor)
        }

    override val colorList: ArrayList<ColorOption>
        get() = stateHandler.getStateModel(UiConfigBrush::class.java).colorOptions
}
