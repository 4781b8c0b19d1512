/*
 * Keeps the background-removal mask of a RoxBackgroundRemoveOperation in step with
 * BackgroundRemovalSettings. The init call and the one synchrony call both read the current flag
 * through removesBackground. Only the REMOVE_BACKGROUND event has a handler; the main-thread and
 * worker-thread maps stay empty.
 */
package ly.img.android.pesdk.backend.operator.rox;

import java.util.HashMap;
import java.util.Map;

import app.events.CallContext;
import app.events.CallProvider;
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings;

/**
 * Calls of {@link RoxBackgroundRemoveOperation}: turning the background removal on makes a new
 * mask, and every change renders anew. An operation that comes while the removal is on (e.g. in
 * the export chain) makes its mask too.
 */
public class RoxBackgroundRemoveOperationCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    /**
     * Asks for a new mask when the removal is on, but does not flag the operation dirty.
     */
    private static final CallHandler initCall = (context, target, forced) -> {
        if (removesBackground(context)) {
            ((RoxBackgroundRemoveOperation) target).requestMaskReset();
        }
    };

    static {
        synchronyCalls.put("BackgroundRemovalSettings.REMOVE_BACKGROUND", (context, target, forced) -> {
            RoxBackgroundRemoveOperation operation = (RoxBackgroundRemoveOperation) target;
            // Only switching on asks for a new mask; switching off requests no mask but still
            // falls through and flags the operation dirty.
            if (removesBackground(context)) {
                operation.requestMaskReset();
            }
            operation.flagAsDirty();
        });
    }

    private static boolean removesBackground(CallContext context) {
        // Reads the flag from the settings anew on every call rather than keeping a copy.
        return context.getState(BackgroundRemovalSettings.class).getRemoveBackground();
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
