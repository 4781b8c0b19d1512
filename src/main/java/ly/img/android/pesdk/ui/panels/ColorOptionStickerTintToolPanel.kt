/*
 * Exposes the selected sprite layer's solid color as this panel's editable color.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionStickerTintToolPanel(stateHandler: StateHandler) : SpriteColorOptionToolPanel(stateHandler) {
    /**
     * Reads 0 when no sprite layer is selected, and a write is then dropped.
     */
    override var color: Int
        get() = currentSpriteLayerSettings?.getSolidColor() ?: 0
        set(newColor) {
            currentSpriteLayerSettings?.setSolidColor(newColor)
        }

    companion object
}
