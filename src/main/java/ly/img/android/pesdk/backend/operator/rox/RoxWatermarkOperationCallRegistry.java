/*
 * Maps four synchrony calls of WatermarkSettings onto three different calls of
 * RoxWatermarkOperation: IMAGE to reset, SIZE to requestUpdate, and INSET and ALIGNMENT to
 * invalidate. The init call and the main-thread and worker maps are empty, so only these events
 * act.
 */
package ly.img.android.pesdk.backend.operator.rox;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Calls of {@link RoxWatermarkOperation}: a new image renders the watermark anew, a new size
 * renders it at that size, a new inset or alignment only moves it.
 */
public class RoxWatermarkOperationCallRegistry implements CallProvider {
    /**
     * These static maps are shared by every instance.
     */
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    /**
     * Empty, so registering never resets or invalidates the watermark.
     */
    private static final CallHandler initCall = (context, target, forced) -> {
    };

    static {
        // Each handler casts target with no check, so a target of another type throws
        // ClassCastException.
        synchronyCalls.put("WatermarkSettings.IMAGE", (context, target, forced) -> ((RoxWatermarkOperation) target).reset());
        synchronyCalls.put("WatermarkSettings.SIZE", (context, target, forced) -> ((RoxWatermarkOperation) target).requestUpdate());
        // INSET and ALIGNMENT get separate lambdas with the same effect.
        synchronyCalls.put("WatermarkSettings.INSET", (context, target, forced) -> ((RoxWatermarkOperation) target).invalidate());
        synchronyCalls.put("WatermarkSettings.ALIGNMENT", (context, target, forced) -> ((RoxWatermarkOperation) target).invalidate());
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
