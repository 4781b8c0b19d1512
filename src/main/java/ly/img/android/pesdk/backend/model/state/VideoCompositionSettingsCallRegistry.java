/*
 * Ties VideoCompositionSettings to load events: the "LoadState.IS_READY" event makes it take the
 * loaded video through syncWithLoadState, run synchronously, and its init call does the same when
 * a video source is already set. The main-thread and worker tables stay empty. All maps are
 * static, so every instance returns the same ones.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Calls of {@link VideoCompositionSettings}: when the source is loaded, the composition takes the
 * loaded video as its first part.
 */
public class VideoCompositionSettingsCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        // The key is the event name; the handler ignores the forced flag.
        synchronyCalls.put("LoadState.IS_READY", (context, target, forced) -> ((VideoCompositionSettings) target).syncWithLoadState());
        initCall = (context, target, forced) -> {
            // With no video source yet, the init call leaves the composition unchanged.
            if (context.getState(LoadState.class).getVideoSource() != null) {
                ((VideoCompositionSettings) target).syncWithLoadState();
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
