/*
 * Exposes a StateHandler; EditorContext extends this interface.
 */
package app.editor.intent;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public interface StateHandlerHolder {
    StateHandler getStateHandler();
}
