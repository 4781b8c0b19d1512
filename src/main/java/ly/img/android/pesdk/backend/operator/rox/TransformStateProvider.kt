/*
 * Fetches the TransformSettings model from the owner's state handler on each call; the watermark
 * operation wraps it in lazy so this runs once.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.pesdk.backend.model.state.TransformSettings
import app.state2.StateHandlerOwner

class TransformStateProvider(private val stateHandlerOwner: StateHandlerOwner) : () -> TransformSettings {
  override operator fun invoke(): TransformSettings {
    return stateHandlerOwner.stateHandler.getStateModel(TransformSettings::class.java)
  }
}
