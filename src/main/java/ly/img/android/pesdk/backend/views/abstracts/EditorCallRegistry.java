/*
 * Supplies the event handlers for UiTextureView targets through the CallProvider interface. The
 * handler maps are static fields, so every instance shares them. Only the synchronous map has an
 * entry, which schedules a reset of the target view on the "EditorShowState.RESUME" event. The
 * main-thread and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

public class EditorCallRegistry implements CallProvider {
    private static final HashMap<String, CallProvider.CallHandler> synchronyCalls = new HashMap<String, CallHandler>();
    private static final HashMap<String, CallProvider.CallHandler> mainThreadCalls;
    private static final HashMap<String, CallProvider.CallHandler> workerThreadCalls;

    static {
        synchronyCalls.put("EditorShowState.RESUME", (context, target, initial) -> {
            // The cast throws ClassCastException if a handler is given a target that is not a
            // UiTextureView.
            UiTextureView uiTextureView = (UiTextureView) target;
            uiTextureView.scheduleReset();
        });

        mainThreadCalls = new HashMap<>();
        workerThreadCalls = new HashMap<>();
    }

    // On init, only reset the view if the editor has already been resumed
    static private CallProvider.CallHandler initCall = (context, target, initial) -> {
        UiTextureView uiTextureView = (UiTextureView) target;
        if (context.isInitState("EditorShowState.RESUME")) {
            uiTextureView.scheduleReset();
        }
    };

    @Override
    public CallProvider.CallHandler getInitCall() {
        return initCall;
    }

    @Override
    public Map<String, CallHandler> getMainThreadCalls() {
        // Each getter returns the same static map, not a copy, so changes made through it reach
        // every instance.
        return mainThreadCalls;
    }

    @Override
    public Map<String, CallHandler> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map<String, CallHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
