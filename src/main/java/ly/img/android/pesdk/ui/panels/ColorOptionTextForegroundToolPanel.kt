/*
 * Binds the text color to the UI text state and to the selected text layer, and offers the
 * configured text color list.
 */
package ly.img.android.pesdk.ui.panels

import app.option.ColorOption
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionTextForegroundToolPanel(stateHandler: StateHandler) : TextColorOptionToolPanel(stateHandler) {
    /**
     * Reads 0 when no text layer is selected.
     */
    override var color: Int
        get() = currentTextLayerSettings?.getTextContent()?.textColor ?: 0
        set(newColor) {
            // Updated even with no selected layer; a selected layer is then changed and notified.
            uiStateText.foregroundColor = newColor
            currentTextLayerSettings?.let {
                it.getTextContent().textColor = newColor
                it.notifyTextChanged()
            }
        }

    override val colorList: ArrayList<ColorOption>
        get() = textConfig.textColorList

    companion object
}
