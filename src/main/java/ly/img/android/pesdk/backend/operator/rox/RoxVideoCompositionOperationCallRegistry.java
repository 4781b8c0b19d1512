package ly.img.android.pesdk.backend.operator.rox;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;

/**
 * Calls of {@link RoxVideoCompositionOperation}: play and pause requests and the trim's mute state
 * update its sound, the playback's stop and start pause and resume it, a seek lets it seek again;
 * a video export resets its frame counter and advances it frame by frame.
 */
public class RoxVideoCompositionOperationCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    private static final CallHandler requestAudioUpdate = (context, target, forced) -> ((RoxVideoCompositionOperation) target).requestAudioUpdate();

    private static final CallHandler initCall = (context, target, forced) -> {
    };

    static {
        synchronyCalls.put("VideoState.REQUEST_PLAY", requestAudioUpdate);
        synchronyCalls.put("VideoState.REQUEST_PAUSE", requestAudioUpdate);
        synchronyCalls.put("TrimSettings.MUTE_STATE", requestAudioUpdate);
        synchronyCalls.put("VideoState.VIDEO_STOP", (context, target, forced) -> ((RoxVideoCompositionOperation) target).onPlaybackPaused());
        synchronyCalls.put("VideoState.VIDEO_START", (context, target, forced) -> ((RoxVideoCompositionOperation) target).onPlaybackResumed());
        synchronyCalls.put("VideoState.SEEK", (context, target, forced) -> ((RoxVideoCompositionOperation) target).clearSeekFlag());
        // The exporter's frame counter: the start of a video export and each frame it encodes.
        synchronyCalls.put("EditorSaveState.EXPORT_START", (context, target, forced) -> ((RoxVideoCompositionOperation) target).onPlaybackReset());
        synchronyCalls.put("EditorSaveState.EXPORT_FRAME", (context, target, forced) -> ((RoxVideoCompositionOperation) target).onFrameAdvanced());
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
