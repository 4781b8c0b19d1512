package app.ui;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Closes the open tool of {@link UiStateMenu} on the main thread when accept or cancel was
 * clicked (accept keeps its changes, cancel reverts them), and opens the tool of a newly selected
 * layer.
 */
public class UiStateMenuCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        mainThreadCalls.put("UiStateMenu.ACCEPT_CLICKED", (context, target, forced) -> ((UiStateMenu) target).leave(false));
        mainThreadCalls.put("UiStateMenu.CANCEL_CLICKED", (context, target, forced) -> ((UiStateMenu) target).leave(true));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (context, target, forced) -> ((UiStateMenu) target).onListSettingsChanged(context.getState(LayerListSettings.class)));

        initCall = (context, target, forced) -> {
        };
    }

    @Override
    public Map<String, CallHandler> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map<String, CallHandler> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map<String, CallHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    public CallHandler getInitCall() {
        return initCall;
    }
}
