/*
 * Exposes the selected sprite layer's colorize color as this panel's editable color.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionStickerInkToolPanel(stateHandler: StateHandler) : SpriteColorOptionToolPanel(stateHandler) {
    /**
     * Reads 0 when no sprite layer is selected, and a write is then dropped.
     */
    override var color: Int
        get() = currentSpriteLayerSettings?.getColorizeColor() ?: 0
        set(newColor) {
            currentSpriteLayerSettings?.setColorizeColor(newColor)
        }

    companion object
}
