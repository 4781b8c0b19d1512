package ly.img.android.pesdk.backend.operator.rox;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Calls of {@link RoxLayerCombineOperation}: layers added, removed or selected draw the layers anew,
 * and so does a layer that asks the preview to draw again (e.g. a new brush stroke) or a changed overlay.
 */
public class RoxLayerCombineOperationCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    private static final CallHandler flagAsDirty = (context, target, forced) -> ((RoxLayerCombineOperation) target).flagAsDirty();

    private static final CallHandler initCall = (context, target, forced) -> {
    };

    static {
        synchronyCalls.put("LayerListSettings.LAYER_LIST", flagAsDirty);
        synchronyCalls.put("LayerListSettings.SELECTED_LAYER", flagAsDirty);
        synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", flagAsDirty);
        // The overlay layer draws from these.
        synchronyCalls.put("OverlaySettings.BACKDROP", flagAsDirty);
        synchronyCalls.put("OverlaySettings.BLEND_MODE", flagAsDirty);
        synchronyCalls.put("OverlaySettings.INTENSITY", flagAsDirty);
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
