package ly.img.android.pesdk.backend.operator.rox;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Calls of {@link RoxScreenOperation}: a change of where or how the image shows on the screen
 * makes it draw again, and so does a move of the colour pipette, which samples the screen.
 */
public class RoxScreenOperationCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    private static final CallHandler flagAsDirty = (context, target, forced) -> ((RoxScreenOperation) target).flagAsDirty();

    private static final CallHandler initCall = (context, target, forced) -> {
    };

    static {
        synchronyCalls.put("EditorShowState.TRANSFORMATION", flagAsDirty);
        synchronyCalls.put("EditorShowState.CHANGE_SIZE", flagAsDirty);
        synchronyCalls.put("EditorShowState.IMAGE_RECT", flagAsDirty);
        synchronyCalls.put("EditorShowState.TRANSPARENCY_STATE", flagAsDirty);
        synchronyCalls.put("ColorPipetteState.POSITION", flagAsDirty);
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
