/*
 * Registers handlers by event name, and only the synchronous map gets one: on a tool-stack change
 * it copies the UiStateMenu state from the call context into the UiState target. The init handler
 * does the same copy, but only when the context reports that event as an init state. The
 * main-thread and worker-thread maps stay empty. All maps and the init handler are static, filled
 * once in the static block and shared by every instance.
 */
package app.ui;

import java.util.HashMap;
import java.util.Map;

import app.events.CallContext;
import app.events.CallProvider;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Hands every change of the tool stack to {@link UiState} at once, so that the title follows the
 * open tool before the views ask for it.
 */
public class UiStateCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        // The cast throws ClassCastException for any target that is not a UiState.
        synchronyCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (context, target, forced) -> onMenuChanged(context, (UiState) target));

        initCall = (context, target, forced) -> onInit(context, (UiState) target);
    }

    private static void onMenuChanged(CallContext context, UiState uiState) {
        uiState.setMenuState(context.getState(UiStateMenu.class));
    }

    private static void onInit(CallContext context, UiState uiState) {
        // Without this check, nothing is copied before the first TOOL_STACK_CHANGED call arrives.
        if (context.isInitState("UiStateMenu.TOOL_STACK_CHANGED")) {
            onMenuChanged(context, uiState);
        }
    }

    /**
     * Each getter returns the shared static map itself, so anything put into it reaches every
     * instance.
     */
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
