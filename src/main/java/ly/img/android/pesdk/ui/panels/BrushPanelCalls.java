/*
 * Forwards brush color, history, layer-list and layer touch-end events to a BrushToolPanel through
 * static handler tables that the CallProvider getters return. Touch end is the only entry in
 * synchronyCalls. Its handler does no panel work itself; it schedules uiStateCall through
 * context.postEvent, and that callback later reads UiStateMenu and passes it to
 * panel.onLayerTouchEnd. The six mainThreadCalls entries call panel methods directly.
 * onStateChanged repeats all seven events for the init call, wrapping panel calls in
 * ThreadUtils.runOnMainThread and posting the touch-end callback the same way onLayerTouchEnd
 * does.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallContext.Callback;
import app.events.CallProvider;

/**
 * Routes state events to a {@link BrushToolPanel}, either synchronously,
 * on the main thread or through the init call.
 */
public class BrushPanelCalls implements CallProvider {
    /**
     * One stateless callback serves every panel, because the target arrives as the second argument
     * when the posted event fires.
     */
    private static final Callback uiStateCall = (callContext, o) -> applyUiState(callContext, (BrushToolPanel) o);
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    /**
     * No entries are added here, so getWorkerThreadCalls returns an empty map.
     */
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        // This handler only schedules deferred work, so the panel itself is not touched while it
        // runs.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (context, target, subscribe) -> onLayerTouchEnd(context, (BrushToolPanel) target, subscribe));

        mainThreadCalls.put("BrushSettings.COLOR", (context, target, subscribe) -> onColorChanged(context, (BrushToolPanel) target, subscribe));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (context, target, subscribe) -> onHistoryCreated(context, (BrushToolPanel) target, subscribe));
        mainThreadCalls.put("HistoryState.REDO", (context, target, subscribe) -> onRedo(context, (BrushToolPanel) target, subscribe));
        mainThreadCalls.put("HistoryState.UNDO", (context, target, subscribe) -> onUndo(context, (BrushToolPanel) target, subscribe));
        // LAYER_LIST and SELECTED_LAYER both lead to onLayerListChanged with no arguments, so a
        // selection change refreshes the panel the same way a list change does.
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (context, target, subscribe) -> onLayerListChanged(context, (BrushToolPanel) target, subscribe));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (context, target, subscribe) -> onSelectedLayerChanged(context, (BrushToolPanel) target, subscribe));

        // initCall is a single handler rather than a map, and it passes its three arguments
        // straight to onStateChanged.
        initCall = (context, target, subscribe) -> onStateChanged(context, (BrushToolPanel) target, subscribe);
    }


    /**
     * Reached only through uiStateCall, so UiStateMenu is read when the posted delay ends.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void applyUiState(CallContext context, final BrushToolPanel panel) {
        final UiStateMenu uiStateMenu = context.getState(UiStateMenu.class);
        panel.onLayerTouchEnd(uiStateMenu);
        return;
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onLayerTouchEnd(final CallContext context, final BrushToolPanel panel, boolean initCall) {
        // The 30 goes to postEvent, so the UI state is applied after that delay rather than at
        // touch end.
        context.postEvent(30, panel, uiStateCall);
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onColorChanged(CallContext context, final BrushToolPanel panel, boolean initCall) {
        panel.onBrushColorChanged();
    }

    /**
     * The three history handlers below are identical: each passes the current HistoryState to
     * onHistoryChanged.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onHistoryCreated(CallContext context, final BrushToolPanel panel, boolean initCall) {
        panel.onHistoryChanged(context.getState(HistoryState.class));
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onRedo(CallContext context, final BrushToolPanel panel, boolean initCall) {
        panel.onHistoryChanged(context.getState(HistoryState.class));
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onUndo(CallContext context, final BrushToolPanel panel, boolean initCall) {
        panel.onHistoryChanged(context.getState(HistoryState.class));
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onLayerListChanged(CallContext context, final BrushToolPanel panel, boolean initCall) {
        panel.onLayerListChanged();
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onSelectedLayerChanged(CallContext context, final BrushToolPanel panel, boolean initCall) {
        panel.onLayerListChanged();
    }


    /**
     * Each if is checked on its own, so one init call can schedule several panel updates. For
     * example, with SELECTED_LAYER and COLOR both init states, onLayerListChanged is requested
     * before onBrushColorChanged, following the order of the checks.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onStateChanged(final CallContext context, final BrushToolPanel panel, boolean initCall) {
        // The two layer names share one branch, so if both are init states only one
        // onLayerListChanged task is scheduled.
        if (context.isInitState("LayerListSettings.LAYER_LIST")
                || context.isInitState("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.onLayerListChanged();
                }
            });
        }
        if (context.isInitState("HistoryState.UNDO")
                || context.isInitState("HistoryState.REDO")
                || context.isInitState("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.onHistoryChanged(context.getState(HistoryState.class));
                }
            });
        }
        // This branch calls postEvent directly rather than through runOnMainThread, as
        // onLayerTouchEnd does.
        if (context.isInitState("EditorShowState.LAYER_TOUCH_END")) {
            context.postEvent(30, panel, uiStateCall);
        }
        if (context.isInitState("BrushSettings.COLOR")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.onBrushColorChanged();
                }
            });
        }
    }

    /**
     * Each getter returns the static map itself, so changing the returned map changes it for every
     * instance.
     */
    @Override
    public Map<String, CallHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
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
    public CallHandler getInitCall() {
        return initCall;
    }
}
