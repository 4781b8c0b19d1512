/*
 * Maps event names to handlers that act on a PreviewView passed as the target. The handlers are
 * grouped by the map that returns them, and the maps are static, so every instance hands out the
 * same ones.
 */
package ly.img.android.pesdk.backend.views;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Calls of {@link PreviewView}: a preview marked dirty renders again; its layers are drawn again
 * when they changed.
 */
public class PreviewViewCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    /**
     * No worker-thread calls are registered, so this map stays empty.
     */
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    /**
     * Does nothing when called.
     */
    private static final CallHandler initCall = (context, target, forced) -> {
    };

    static {
        // The target is cast to PreviewView, so a target of any other type throws
        // ClassCastException.
        synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", (context, target, forced) -> ((PreviewView) target).render());
        mainThreadCalls.put("EditorShowState.UI_OVERLAY_INVALID", (context, target, forced) -> ((PreviewView) target).invalidate());
    }

    @Override
    public CallHandler getInitCall() {
        return initCall;
    }

    @Override
    public Map<String, CallHandler> getMainThreadCalls() {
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
