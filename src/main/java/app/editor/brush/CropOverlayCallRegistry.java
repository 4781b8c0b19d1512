package app.editor.brush;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;

/**
 * Calls of {@link CropOverlayLayer}: it follows the canvas transformation at once, and is drawn
 * again on the main thread when the crop or its aspect changes.
 */
public class CropOverlayCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        synchronyCalls.put("EditorShowState.TRANSFORMATION", (context, target, forced) ->
                ((CropOverlayLayer) target).syncTransformation(context.getState(EditorShowState.class)));
        mainThreadCalls.put("TransformSettings.ASPECT", (context, target, forced) -> ((CropOverlayLayer) target).refresh());
        mainThreadCalls.put("TransformSettings.CROP_RECT", (context, target, forced) -> ((CropOverlayLayer) target).refresh());

        initCall = (context, target, forced) -> {
            if (context.isInitState("EditorShowState.TRANSFORMATION")) {
                ((CropOverlayLayer) target).syncTransformation(context.getState(EditorShowState.class));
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
