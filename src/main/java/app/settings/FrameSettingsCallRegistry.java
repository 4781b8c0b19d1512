/*
 * Selects the frame that matches the crop aspect: a main-thread handler for the aspect event, and
 * an init call that does the same when the context marks that event as an init state, both pass
 * the current TransformSettings and AssetConfig to selectFrameConfig on the FrameSettings target.
 * The synchrony and worker maps stay empty.
 */
package app.settings;

import java.util.HashMap;
import java.util.Map;

import app.events.CallContext;
import app.events.CallProvider;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;

/**
 * Calls of {@link FrameSettings}: a new crop aspect switches to the frame of the same group that
 * fits it.
 */
public class FrameSettingsCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        // This handler goes into the main-thread map, not the synchrony map.
        mainThreadCalls.put("TransformSettings.ASPECT", (context, target, forced) -> selectFrame(context, (FrameSettings) target));

        initCall = (context, target, forced) -> {
            if (context.isInitState("TransformSettings.ASPECT")) {
                selectFrame(context, (FrameSettings) target);
            }
        };
    }

    /**
     * The event handler and the init call both go through this helper, so the two paths pass the
     * same states to selectFrameConfig.
     */
    private static void selectFrame(CallContext context, FrameSettings settings) {
        settings.selectFrameConfig(context.getState(TransformSettings.class), context.getState(AssetConfig.class));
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
