package app.state2

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Interface for classes that own or reference a [StateHandler].
 * This interface allows access to the [StateHandler] via the [stateHandler] property.
 */
interface StateHandlerOwner {

  /**
   * The [StateHandler] of this object.
   */
  var stateHandler: StateHandler

  /**
   * Assigns the given [StateHandler] to this object.
   */
  fun applyStateHandler(stateHandler: StateHandler) {
    // Default implementation only stores the handler; implementing classes may override it.
    this.stateHandler = stateHandler
  }
}
