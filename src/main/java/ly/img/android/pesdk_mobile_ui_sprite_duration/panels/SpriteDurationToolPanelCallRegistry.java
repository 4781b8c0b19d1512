/*
 * Binds event names to reactions of a SpriteDurationToolPanel target. The static block fills the
 * maps once, when the class loads. The getters hand the same static maps to every instance. Each
 * handler casts its target, so the target must be a SpriteDurationToolPanel. Every entry goes into
 * the main-thread map, and the synchrony and worker maps stay empty.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels;

import java.util.HashMap;
import java.util.Map;

import app.events.CallProvider;
import ly.img.android.pesdk.backend.model.state.HistoryState;

/**
 * Calls of {@link SpriteDurationToolPanel}: the play state enables the slider, the history updates
 * the quick options and a change of the layer's time is saved as a step of the history.
 */
public class SpriteDurationToolPanelCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        // Each handler object serves several event keys below. The forced argument goes unused,
        // and the context is read only for the HistoryState that the menu handler passes on.
        CallHandler playState = (context, target, forced) -> ((SpriteDurationToolPanel) target).onPlayStateChanged();
        CallHandler menu = (context, target, forced) ->
                ((SpriteDurationToolPanel) target).onMenuChanged(context.getState(HistoryState.class));
        CallHandler time = (context, target, forced) -> ((SpriteDurationToolPanel) target).onSettingsChangedEvents();
        for (String event : new String[]{"VideoState.VIDEO_START", "VideoState.VIDEO_STOP",
                "VideoState.REQUEST_PLAY", "VideoState.REQUEST_PAUSE"}) {
            mainThreadCalls.put(event, playState);
        }
        for (String event : new String[]{"HistoryState.HISTORY_CREATED", "HistoryState.UNDO", "HistoryState.REDO"}) {
            mainThreadCalls.put(event, menu);
        }
        // Keys join the settings class name and the property, so sticker and text layers reach the
        // same handler, e.g. "TextLayerSettings.SpriteLayer.END_TIME".
        for (String layer : new String[]{"ImageStickerLayerSettings", "TextLayerSettings"}) {
            mainThreadCalls.put(layer + ".SpriteLayer.START_TIME", time);
            mainThreadCalls.put(layer + ".SpriteLayer.END_TIME", time);
        }
        // Runs the play-state and menu reactions once at setup, so the panel matches the current
        // state before any event arrives.
        initCall = (context, target, forced) -> {
            ((SpriteDurationToolPanel) target).onPlayStateChanged();
            ((SpriteDurationToolPanel) target).onMenuChanged(context.getState(HistoryState.class));
        };
    }

    /**
     * Each getter returns the shared static map itself, so a change made through one instance is
     * seen by all.
     */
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
