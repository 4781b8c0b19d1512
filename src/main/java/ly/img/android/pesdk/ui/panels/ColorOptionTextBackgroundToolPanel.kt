/*
 * Binds the text background color to the UI text state and to the selected text layer, and offers
 * the configured background color list.
 */
package ly.img.android.pesdk.ui.panels

import app.option.ColorOption
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionTextBackgroundToolPanel(stateHandler: StateHandler) : TextColorOptionToolPanel(stateHandler) {
    /**
     * Reads 0 when no text layer is selected.
     */
    override var color: Int
        get() = currentTextLayerSettings?.getTextContent()?.backgroundColor ?: 0
        set(newColor) {
            // Updated even with no selected layer; a selected layer is then changed and notified.
            uiStateText.backgroundColor = newColor
            currentTextLayerSettings?.let {
                it.getTextContent().backgroundColor = newColor
                it.notifyTextChanged()
            }
        }

    override val colorList: ArrayList<ColorOption>
        get() = textConfig.textBackgroundColorList

    companion object {
        const val TOOL_ID = "imgly_tool_text_background_color"
    }
}
