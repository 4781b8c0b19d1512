/*
 * Supplies the VideoCompositionSettings model on demand; each invocation takes the provider's
 * current state handler and returns the model it holds for that class.
 */
package ly.img.android.pesdk.ui.widgets

import app.state2.StateHandlerProvider
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateModel

internal class VideoCompositionStateProvider(
  private val stateHandlerProvider: StateHandlerProvider
) : () -> StateModel<*> {
  override fun invoke(): StateModel<*> {
    val stateHandler = stateHandlerProvider.stateHandler
    return stateHandler.getStateModel(VideoCompositionSettings::class.java)
  }
}
