/*
 * Hands the event system one synchrony call for RoxLoadOperation, LoadState.SOURCE_INFO, which
 * marks it dirty; the main-thread and worker maps stay empty.
 */
package ly.img.android.pesdk.backend.operator.rox;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Calls of {@link RoxLoadOperation}: a newly loaded source makes it load again.
 */
public class RoxLoadOperationCallRegistry implements CallProvider {
    /**
     * The maps are static and the getters return them as they are, so every instance shares them.
     */
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    /**
     * Flags the operation dirty at registration only when the context's isInitState holds for
     * LoadState.SOURCE_INFO; otherwise it does nothing.
     */
    private static final CallHandler initCall = (context, target, forced) -> {
        if (context.isInitState("LoadState.SOURCE_INFO")) {
            ((RoxLoadOperation) target).flagAsDirty();
        }
    };

    static {
        synchronyCalls.put("LoadState.SOURCE_INFO", (context, target, forced) -> ((RoxLoadOperation) target).flagAsDirty());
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
