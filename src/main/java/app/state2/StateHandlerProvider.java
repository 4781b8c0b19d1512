/*
 * A single-method source of a StateHandler, with the same shape as StateHandlerHolder.
 */
package app.state2;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public interface StateHandlerProvider {
    StateHandler getStateHandler();
}
