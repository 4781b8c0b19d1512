/*
 * Maps event names to handlers for an AudioSourceMixPlayer. Each handler casts the target it is
 * given and calls the matching method, so an editor pause or resume and a trim mute change reach
 * the player. Every getter hands out the same static map, shared by all callers.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Calls of {@link AudioSourceMixPlayer}: the editor's pause and resume pause and resume the sound,
 * the trim's mute state mutes it.
 */
public class $AudioSourceMixPlayer_EventAccessor implements CallProvider {
    /**
     * All three handlers sit in this synchrony map; the main-thread and worker-thread maps stay
     * empty.
     */
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    /**
     * Empty, so the player's methods run only when one of the three keyed events is dispatched.
     */
    private static final CallHandler initCall = (context, target, forced) -> {
    };

    static {
        synchronyCalls.put("EditorShowState.PAUSE", (context, target, forced) -> ((AudioSourceMixPlayer) target).onAppPause());
        synchronyCalls.put("EditorShowState.RESUME", (context, target, forced) -> ((AudioSourceMixPlayer) target).onAppResume());
        synchronyCalls.put("TrimSettings.MUTE_STATE", (context, target, forced) -> ((AudioSourceMixPlayer) target).onMuteChange());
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
