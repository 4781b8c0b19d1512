/*
 * Registers four synchrony calls, for the MODE, INTENSITY, POSITION and GRADIENT_RADIUS events of
 * FocusSettings, and each flags a RoxFocusOperation dirty through one shared handler. The init
 * call is empty and the main-thread and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.backend.operator.rox;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Calls of {@link RoxFocusOperation}: a new focus mode, intensity, position or radius blurs anew.
 */
public class RoxFocusOperationCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    /**
     * The target must be a RoxFocusOperation, or the cast throws ClassCastException.
     */
    private static final CallHandler flagAsDirty = (context, target, forced) -> ((RoxFocusOperation) target).flagAsDirty();

    private static final CallHandler initCall = (context, target, forced) -> {
    };

    static {
        // Only these four keys reach the handler; a focus change announced under any other event
        // name leaves the operation unflagged.
        synchronyCalls.put("FocusSettings.MODE", flagAsDirty);
        synchronyCalls.put("FocusSettings.INTENSITY", flagAsDirty);
        synchronyCalls.put("FocusSettings.POSITION", flagAsDirty);
        synchronyCalls.put("FocusSettings.GRADIENT_RADIUS", flagAsDirty);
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
