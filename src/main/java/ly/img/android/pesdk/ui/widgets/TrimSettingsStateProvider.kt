/*
 * Supplies the TrimSettings model on demand, reading the provider's state handler at every
 * invocation instead of keeping one, and asking it for that model.
 */
package ly.img.android.pesdk.ui.widgets

import app.state2.StateHandlerProvider
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.manager.StateModel

internal class TrimSettingsStateProvider(
  private val stateHandlerProvider: StateHandlerProvider
) : () -> StateModel<*> {
  override fun invoke(): StateModel<*> {
    val stateHandler = stateHandlerProvider.stateHandler
    return stateHandler.getStateModel(TrimSettings::class.java)
  }
}
