/*
 * Supplies the smart sticker configuration model: each call looks it up through the owner's state
 * handler, so it can serve as a lazy initializer.
 */
package ly.img.android.pesdk.backend.sticker_smart

import app.state2.StateHandlerOwner

import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.manager.StateModel

class ConfigManagerProvider(private val owner: StateHandlerOwner) : () -> StateModel<*> {
    override fun invoke(): StateModel<*> {
        return owner.stateHandler.getStateModel(SmartStickerConfig::class.java)
    }
}
