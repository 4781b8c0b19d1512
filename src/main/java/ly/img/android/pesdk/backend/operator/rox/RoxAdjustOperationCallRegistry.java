/*
 * Maps ten colour-adjustment events to one handler that flags a RoxAdjustOperation dirty, all as
 * synchrony calls. The main-thread and worker-thread maps stay empty and the init call does
 * nothing. The maps are static and filled once when the class loads, so every instance of the
 * registry hands out the same maps.
 */
package ly.img.android.pesdk.backend.operator.rox;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Calls of {@link RoxAdjustOperation}: a change of one of the adjustments it applies renders it anew.
 */
public class RoxAdjustOperationCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    /**
     * The target is cast without a check, so a handler from this map works only for a
     * RoxAdjustOperation; any other target throws ClassCastException.
     */
    private static final CallHandler flagAsDirty = (context, target, forced) -> ((RoxAdjustOperation) target).flagAsDirty();

    private static final CallHandler initCall = (context, target, forced) -> {
    };

    static {
        // Keys follow the SimpleClassName.EVENT form in which state models announce their changes;
        // a key that differs in any character never matches.
        synchronyCalls.put("ColorAdjustmentSettings.GAMMA", flagAsDirty);
        synchronyCalls.put("ColorAdjustmentSettings.BLACKS", flagAsDirty);
        synchronyCalls.put("ColorAdjustmentSettings.WHITES", flagAsDirty);
        synchronyCalls.put("ColorAdjustmentSettings.SHADOW", flagAsDirty);
        synchronyCalls.put("ColorAdjustmentSettings.EXPOSURE", flagAsDirty);
        synchronyCalls.put("ColorAdjustmentSettings.CONTRAST", flagAsDirty);
        synchronyCalls.put("ColorAdjustmentSettings.HIGHLIGHT", flagAsDirty);
        synchronyCalls.put("ColorAdjustmentSettings.SATURATION", flagAsDirty);
        synchronyCalls.put("ColorAdjustmentSettings.BRIGHTNESS", flagAsDirty);
        synchronyCalls.put("ColorAdjustmentSettings.TEMPERATURE", flagAsDirty);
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
