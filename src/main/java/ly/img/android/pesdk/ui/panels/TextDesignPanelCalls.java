/*
 * Connects a TextDesignOptionToolPanel to touch, config, double-tap, history, layer-list and
 * tool-stack events through static handler maps that the CallProvider getters return. Two entries
 * sit in synchronyCalls. LAYER_TOUCH_END schedules uiStateCall, which passes UiStateMenu to
 * onMenuStateChanged, and CONFIG calls setSelection at once. TOOL_STACK_CHANGED schedules
 * uiStateMainCall, which leads to updateVisibility, and skips that when its flag is true. For the
 * init call, onStateChanged covers every event except LAYER_DOUBLE_TAPPED.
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
 * Routes state events to a {@link TextDesignOptionToolPanel}, either synchronously,
 * on the main thread or through the init call.
 */
public class TextDesignPanelCalls implements CallProvider {
    /**
     * Both run deferred through postEvent and read UiStateMenu when they run, not when
     * scheduled. uiStateCall ends in the panel's onMenuStateChanged, uiStateMainCall in its
     * updateVisibility.
     */
    private static final Callback uiStateCall = (callContext, o) -> applyUiState(callContext, (TextDesignOptionToolPanel) o);
    private static final Callback uiStateMainCall = (callContext, o) -> applyUiStateMain(callContext, (TextDesignOptionToolPanel) o);
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    /**
     * No entries are added here, so getWorkerThreadCalls returns an empty map.
     */
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        // Touch end only schedules the menu-state update, so the panel is not touched while this
        // handler runs.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (context, target, subscribe) -> onLayerTouchEnd(context, (TextDesignOptionToolPanel) target, subscribe));
        // CONFIG is the only synchronous entry that calls the panel directly.
        synchronyCalls.put("TextDesignLayerSettings.CONFIG", (context, target, subscribe) -> onConfigChanged(context, (TextDesignOptionToolPanel) target, subscribe));

        // No branch in onStateChanged tests this event, so openSettingsMenu runs only for a live
        // double tap, never for the init call.
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", (context, target, subscribe) -> onLayerDoubleTapped(context, (TextDesignOptionToolPanel) target, subscribe));
        // All three history events pass the current HistoryState to updateOptionStates.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (context, target, subscribe) -> onHistoryCreated(context, (TextDesignOptionToolPanel) target, subscribe));
        mainThreadCalls.put("HistoryState.REDO", (context, target, subscribe) -> onRedo(context, (TextDesignOptionToolPanel) target, subscribe));
        mainThreadCalls.put("HistoryState.UNDO", (context, target, subscribe) -> onUndo(context, (TextDesignOptionToolPanel) target, subscribe));
        // List and selection changes both lead to updateLayerToggles.
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (context, target, subscribe) -> onLayerListChanged(context, (TextDesignOptionToolPanel) target, subscribe));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (context, target, subscribe) -> onSelectedLayerChanged(context, (TextDesignOptionToolPanel) target, subscribe));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (context, target, subscribe) -> onToolStackChanged(context, (TextDesignOptionToolPanel) target, subscribe));

        // initCall is one shared handler that sends every init call to onStateChanged.
        initCall = (context, target, subscribe) -> onStateChanged(context, (TextDesignOptionToolPanel) target, subscribe);
    }


    /**
     * Reached only through uiStateCall, after LAYER_TOUCH_END.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void applyUiState(CallContext context, final TextDesignOptionToolPanel panel) {
        final UiStateMenu uiStateMenu = context.getState(UiStateMenu.class);
        panel.onMenuStateChanged(uiStateMenu);
        return;
    }


    /**
     * Reached only through uiStateMainCall, after TOOL_STACK_CHANGED.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void applyUiStateMain(CallContext context, final TextDesignOptionToolPanel panel) {
        final UiStateMenu uiStateMenu = context.getState(UiStateMenu.class);
        panel.updateVisibility(uiStateMenu);
        return;
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onLayerTouchEnd(final CallContext context, final TextDesignOptionToolPanel panel, boolean initCall) {
        context.postEvent(30, panel, uiStateCall);
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onConfigChanged(CallContext context, final TextDesignOptionToolPanel panel, boolean initCall) {
        panel.setSelection();
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onLayerDoubleTapped(CallContext context, final TextDesignOptionToolPanel panel, boolean initCall) {
        panel.openSettingsMenu();
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onHistoryCreated(CallContext context, final TextDesignOptionToolPanel panel, boolean initCall) {
        panel.updateOptionStates(context.getState(HistoryState.class));
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onRedo(CallContext context, final TextDesignOptionToolPanel panel, boolean initCall) {
        panel.updateOptionStates(context.getState(HistoryState.class));
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onUndo(CallContext context, final TextDesignOptionToolPanel panel, boolean initCall) {
        panel.updateOptionStates(context.getState(HistoryState.class));
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onLayerListChanged(CallContext context, final TextDesignOptionToolPanel panel, boolean initCall) {
        panel.updateLayerToggles();
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onSelectedLayerChanged(CallContext context, final TextDesignOptionToolPanel panel, boolean initCall) {
        panel.updateLayerToggles();
    }

    /**
     * When initCall is true, nothing is posted. When it is false, uiStateMainCall runs after the
     * 30 passed to postEvent. The init path reaches this event through onStateChanged instead.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onToolStackChanged(final CallContext context, final TextDesignOptionToolPanel panel, boolean initCall) {
        if (initCall)
            return;
        context.postEvent(30, panel, uiStateMainCall);
    }



    /**
     * The branches are independent and checked in this order. Only the CONFIG branch calls the
     * panel without runOnMainThread, as the synchronous CONFIG entry does.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onStateChanged(final CallContext context, final TextDesignOptionToolPanel panel, boolean initCall) {
        if (context.isInitState("EditorShowState.LAYER_TOUCH_END")) {
            context.postEvent(30, panel, uiStateCall);
        }
        if (context.isInitState("TextDesignLayerSettings.CONFIG")) {
            panel.setSelection();
        }
        // The three history names share one branch, so several matching init states still give one
        // updateOptionStates task.
        if (context.isInitState("HistoryState.UNDO")
                || context.isInitState("HistoryState.REDO")
                || context.isInitState("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.updateOptionStates(context.getState(HistoryState.class));
                }
            });
        }
        if (context.isInitState("LayerListSettings.LAYER_LIST")
                || context.isInitState("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.updateLayerToggles();
                }
            });
        }
        // postEvent is called from inside the main-thread task, so the delay counts from when that
        // task runs, not from the init call.
        if (context.isInitState("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    context.postEvent(30, panel, uiStateMainCall);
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
