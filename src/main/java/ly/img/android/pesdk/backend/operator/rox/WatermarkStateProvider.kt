/*
 * Fetches the WatermarkSettings model from the owner's state handler on each call; the watermark
 * operation wraps it in lazy so this runs once.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import app.state2.StateHandlerOwner

class WatermarkStateProvider(private val stateHandlerOwner: StateHandlerOwner) : () -> WatermarkSettings {
  override operator fun invoke(): WatermarkSettings {
    return stateHandlerOwner.stateHandler.getStateModel(WatermarkSettings::class.java)
  }
}
