/*
 * Maps event names to handlers that run on an EditorShowState target. The synchrony map holds four
 * handlers: the two load and size events rerun onLoadStateChanged with the current LoadState, and
 * crop rotation and horizontal flip call fitToCropRect(false). The main-thread and worker maps
 * stay empty. The init call runs the same load-state handling when the context marks either load
 * or size event as an init state.
 */
package app.settings;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;

/**
 * Calls of {@link EditorShowState}: once the image size and the screen size are known, it fits
 * the image into the screen; a turn or flip of the crop fits it again.
 */
public class EditorShowStateCallRegistry implements CallProvider {
    /**
     * The maps and init call are static, so every instance hands out the same map objects, and a
     * change made through one getter shows through all of them.
     */
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        // Both this event and the size-change event below lead to the same call, so the image is
        // fitted again whichever of the two sizes arrives later.
        synchronyCalls.put("LoadState.SOURCE_INFO", (context, target, forced) ->
                ((EditorShowState) target).onLoadStateChanged(context.getState(LoadState.class)));
        synchronyCalls.put("EditorShowState.CHANGE_SIZE", (context, target, forced) ->
                ((EditorShowState) target).onLoadStateChanged(context.getState(LoadState.class)));
        synchronyCalls.put("TransformSettings.ROTATION", (context, target, forced) -> ((EditorShowState) target).fitToCropRect(false));
        synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", (context, target, forced) -> ((EditorShowState) target).fitToCropRect(false));

        // Without this check a target set up after those events had already fired would not fit
        // the image until the next such event.
        initCall = (context, target, forced) -> {
            if (context.isInitState("LoadState.SOURCE_INFO") || context.isInitState("EditorShowState.CHANGE_SIZE")) {
                ((EditorShowState) target).onLoadStateChanged(context.getState(LoadState.class));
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
