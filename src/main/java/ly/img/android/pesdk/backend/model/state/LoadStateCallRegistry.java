/*
 * Maps event names to handlers for a LoadState. Each handler casts its target to LoadState and
 * calls it, fetching the EditorShowState from the context where the call needs it. The synchrony
 * map stays empty.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Calls of {@link LoadState}: the source is loaded when the editor resumes, and loaded again on
 * the worker thread when it changes.
 */
public class LoadStateCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        mainThreadCalls.put("EditorShowState.RESUME", (context, target, forced) ->
                ((LoadState) target).onEditorShowState(context.getState(EditorShowState.class)));
        // load takes no event data, so this handler ignores the context and the forced flag.
        workerThreadCalls.put("LoadSettings.SOURCE", (context, target, forced) -> ((LoadState) target).load());

        initCall = (context, target, forced) -> {
            // Only when the context reports EditorShowState.RESUME as an init state does this do
            // the same work as the main-thread resume handler; otherwise the init call does
            // nothing.
            if (context.isInitState("EditorShowState.RESUME")) {
                ((LoadState) target).onEditorShowState(context.getState(EditorShowState.class));
            }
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
