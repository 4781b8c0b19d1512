/*
 * Maps event names to handlers for an EglSurfaceView target. The only entry, in the synchrony map,
 * answers EditorShowState.PREVIEW_DIRTY by calling requestRender. The init call does nothing, and
 * the main-thread and worker-thread maps stay empty.
 */
package ly.img.android.opengl.egl;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Calls of {@link EglSurfaceView}: a preview marked dirty is drawn again.
 */
public class EglSurfaceViewCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    private static final CallHandler initCall = (context, target, forced) -> {
    };

    static {
        // requestRender queues nothing when there is no GL thread or no surface, when the view is
        // paused, or when a redraw is already pending.
        synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", (context, target, forced) -> ((EglSurfaceView) target).requestRender());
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
