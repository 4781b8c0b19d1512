/*
 * Maps event names to the handlers run on a PhotoEditorActivity. Only the main-thread map gets an
 * entry; the synchrony and worker-thread maps stay empty, and the init call does nothing.
 */
package app.editor.intent;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Routes the save click of UiStateMenu to the {@link PhotoEditorActivity} on the main thread.
 */
public class PhotoEditorActivityCallRegistry implements CallProvider {
    /**
     * Every instance shares these static maps, and the getters return the maps themselves rather
     * than copies.
     */
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static final CallHandler initCall = (context, target, forced) -> {
    };

    static {
        // A target of any other type makes this cast throw ClassCastException when the event is
        // dispatched.
        mainThreadCalls.put("UiStateMenu.SAVE_CLICKED", (context, target, forced) -> ((PhotoEditorActivity) target).onSaveClicked());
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
