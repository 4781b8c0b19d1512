package app.editor.brush;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;

/**
 * Calls of {@link BrushLayer}: it follows the canvas transformation, draws its strokes anew when
 * the history sets the painting back, and when the crop it is cut to changes.
 */
public class BrushCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        synchronyCalls.put("EditorShowState.TRANSFORMATION", (context, target, forced) ->
                ((BrushLayer) target).bindShowState(context.getState(EditorShowState.class)));
        mainThreadCalls.put("BrushSettings.STATE_REVERTED", (context, target, forced) -> ((BrushLayer) target).checkPaintingUpdate());
        mainThreadCalls.put("TransformSettings.CROP_RECT", (context, target, forced) -> ((BrushLayer) target).redraw());

        initCall = (context, target, forced) -> {
            if (context.isInitState("EditorShowState.TRANSFORMATION")) {
                ((BrushLayer) target).bindShowState(context.getState(EditorShowState.class));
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
