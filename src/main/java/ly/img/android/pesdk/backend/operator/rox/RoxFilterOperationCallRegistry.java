/*
 * Registers two synchrony calls, for the FILTER and INTENSITY events of FilterSettings, that flag
 * a RoxFilterOperation dirty. The init call is empty and the main-thread and worker-thread maps
 * stay empty. The maps are static, filled once when the class loads, and the getters return them
 * directly.
 */
package ly.img.android.pesdk.backend.operator.rox;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Calls of {@link RoxFilterOperation}: a new filter or intensity renders the filter anew.
 */
public class RoxFilterOperationCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    /**
     * Shared by both keys; the target must be a RoxFilterOperation, or the cast throws.
     */
    private static final CallHandler flagAsDirty = (context, target, forced) -> ((RoxFilterOperation) target).flagAsDirty();

    private static final CallHandler initCall = (context, target, forced) -> {
    };

    static {
        synchronyCalls.put("FilterSettings.FILTER", flagAsDirty);
        synchronyCalls.put("FilterSettings.INTENSITY", flagAsDirty);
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
