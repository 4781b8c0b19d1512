/*
 * Drives a StickerOptionToolPanel from history, layer-list, background-removal, sprite color,
 * config, tool-stack and touch events, using static handler maps that the CallProvider getters
 * return. LAYER_TOUCH_END and RESELECTED_LAYER sit in synchronyCalls and only schedule
 * uiStateMainCall with context.postEvent. TOOL_STACK_CHANGED is a main-thread entry that schedules
 * uiStateCall the same way. The other main-thread entries call panel refresh methods directly.
 * onStateChanged repeats all fourteen events for the init call. It sends each update through
 * ThreadUtils.runOnMainThread, except the touch and reselect case, which goes straight to
 * postEvent.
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
 * Routes state events to a {@link StickerOptionToolPanel}, either synchronously,
 * on the main thread or through the init call.
 */
public class StickerPanelCalls implements CallProvider {
    /**
     * uiStateCall leads to the panel's updateVisibility and serves TOOL_STACK_CHANGED.
     * uiStateMainCall leads to the panel's onToolChanged and serves LAYER_TOUCH_END and RESELECTED_LAYER.
     * Swapping them sends touch-end work to the tool-stack handler. Both read UiStateMenu when the
     * delay ends.
     */
    private static final Callback uiStateCall = (callContext, o) -> applyUiState(callContext, (StickerOptionToolPanel) o);
    private static final Callback uiStateMainCall = (callContext, o) -> applyUiStateMain(callContext, (StickerOptionToolPanel) o);
    /**
     * Static and filled once in the static block, so every StickerPanelCalls instance hands out
     * the same tables.
     */
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    /**
     * No entries are added here, so getWorkerThreadCalls returns an empty map.
     */
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (context, target, subscribe) -> onLayerTouchEnd(context, (StickerOptionToolPanel) target, subscribe));
        // Reselecting a layer takes exactly the same deferred path as touch end, so the panel
        // cannot tell the two apart.
        synchronyCalls.put("LayerListSettings.RESELECTED_LAYER", (context, target, subscribe) -> onReselectedLayer(context, (StickerOptionToolPanel) target, subscribe));

        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (context, target, subscribe) -> onHistoryCreated(context, (StickerOptionToolPanel) target, subscribe));
        mainThreadCalls.put("HistoryState.REDO", (context, target, subscribe) -> onRedo(context, (StickerOptionToolPanel) target, subscribe));
        mainThreadCalls.put("HistoryState.UNDO", (context, target, subscribe) -> onUndo(context, (StickerOptionToolPanel) target, subscribe));
        // Both this entry and the next call onMaskStateChanged with no argument, so the panel
        // learns only that mask support changed, not which way.
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED", (context, target, subscribe) -> onBgRemovalSupported(context, (StickerOptionToolPanel) target, subscribe));
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED", (context, target, subscribe) -> onBgRemovalUnsupported(context, (StickerOptionToolPanel) target, subscribe));
        mainThreadCalls.put("ImageStickerLayerSettings.CONFIG", (context, target, subscribe) -> onConfigChanged(context, (StickerOptionToolPanel) target, subscribe));
        // Removing the background changes only the flip option here; it does not call
        // refreshPanel.
        mainThreadCalls.put("ImageStickerLayerSettings.REMOVE_BACKGROUND", (context, target, subscribe) -> onRemoveBackground(context, (StickerOptionToolPanel) target, subscribe));
        // Colorize and solid color changes both end in refreshOptionValues.
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR", (context, target, subscribe) -> onColorizeColorChanged(context, (StickerOptionToolPanel) target, subscribe));
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR", (context, target, subscribe) -> onSolidColorChanged(context, (StickerOptionToolPanel) target, subscribe));
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (context, target, subscribe) -> onLayerListChanged(context, (StickerOptionToolPanel) target, subscribe));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (context, target, subscribe) -> onSelectedLayerChanged(context, (StickerOptionToolPanel) target, subscribe));
        // Unlike the direct refresh entries above, this one defers: it posts uiStateCall, which
        // calls updateVisibility with UiStateMenu once the delay ends.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (context, target, subscribe) -> onToolStackChanged(context, (StickerOptionToolPanel) target, subscribe));

        // initCall is one shared handler that sends every init call to onStateChanged.
        initCall = (context, target, subscribe) -> onStateChanged(context, (StickerOptionToolPanel) target, subscribe);
    }


    /**
     * Each branch is checked on its own, so an init call matching several events schedules several
     * main-thread tasks, in the order the checks appear.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onStateChanged(final CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        // Supported and unsupported share one branch, so both being init states still gives a
        // single onMaskStateChanged.
        if (context.isInitState("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED")
                || context.isInitState("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.onMaskStateChanged();
                }
            });
        }
        if (context.isInitState("ImageStickerLayerSettings.REMOVE_BACKGROUND")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.refreshFlipOption();
                }
            });
        }
        if (context.isInitState("HistoryState.UNDO")
                || context.isInitState("HistoryState.REDO")
                || context.isInitState("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    // HistoryState is read inside run, so the quick history reflects the state
                    // when the task runs.
                    panel.updateQuickHistory(context.getState(HistoryState.class));
                }
            });
        }
        if (context.isInitState("LayerListSettings.LAYER_LIST")
                || context.isInitState("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.updateQuickOptions();
                }
            });
        }
        // Here postEvent is called from inside the main-thread task, so the delay starts only once
        // that task runs. The touch branch below calls postEvent at once.
        if (context.isInitState("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    context.postEvent(30, panel, uiStateCall);
                }
            });
        }
        // UNDO and REDO are tested a second time, so each also gets refreshPanel after the earlier
        // updateQuickHistory task, as onUndo and onRedo do. HISTORY_CREATED gets only the
        // quick-history update.
        if (context.isInitState("HistoryState.REDO")
                || context.isInitState("HistoryState.UNDO")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.refreshPanel();
                }
            });
        }
        // If UNDO is also an init state, refreshPanel is requested twice: once here and once from
        // the branch above.
        if (context.isInitState("ImageStickerLayerSettings.CONFIG")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.refreshPanel();
                }
            });
        }
        if (context.isInitState("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR")
                || context.isInitState("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.refreshOptionValues();
                }
            });
        }
        // Touch end and reselect share one branch, so if both are init states only one
        // uiStateMainCall is posted.
        if (context.isInitState("EditorShowState.LAYER_TOUCH_END")
                || context.isInitState("LayerListSettings.RESELECTED_LAYER")) {
            context.postEvent(30, panel, uiStateMainCall);
        }
    }

    /**
     * This handler and onReselectedLayer are identical, so both events reach onToolChanged through
     * the same callback.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onLayerTouchEnd(final CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        context.postEvent(30, panel, uiStateMainCall);
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onReselectedLayer(final CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        context.postEvent(30, panel, uiStateMainCall);
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onHistoryCreated(CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        panel.updateQuickHistory(context.getState(HistoryState.class));
    }

    /**
     * Quick history is updated before refreshPanel, the same order the init call's separate
     * branches use.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onRedo(CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        panel.updateQuickHistory(context.getState(HistoryState.class));
        panel.refreshPanel();
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onUndo(CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        panel.updateQuickHistory(context.getState(HistoryState.class));
        panel.refreshPanel();
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onBgRemovalSupported(CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        panel.onMaskStateChanged();
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onBgRemovalUnsupported(CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        panel.onMaskStateChanged();
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onConfigChanged(CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        panel.refreshPanel();
    }

    /**
     * Reached only through uiStateCall, after TOOL_STACK_CHANGED.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void applyUiState(CallContext context, final StickerOptionToolPanel panel) {
        final UiStateMenu uiStateMenu = context.getState(UiStateMenu.class);
        panel.updateVisibility(uiStateMenu);
        return;
    }


    /**
     * Reached through uiStateMainCall, after LAYER_TOUCH_END or RESELECTED_LAYER, and forwards to
     * the panel's onToolChanged.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void applyUiStateMain(CallContext context, final StickerOptionToolPanel panel) {
        final UiStateMenu uiStateMenu = context.getState(UiStateMenu.class);
        panel.onToolChanged(uiStateMenu);
        return;
    }

    /**
     * The handlers from here down each call one panel method without reading the context.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onRemoveBackground(CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        panel.refreshFlipOption();
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onColorizeColorChanged(CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        panel.refreshOptionValues();
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onSolidColorChanged(CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        panel.refreshOptionValues();
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onLayerListChanged(CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        panel.updateQuickOptions();
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onSelectedLayerChanged(CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        panel.updateQuickOptions();
    }

    /**
     * The initCall flag is not checked here, so uiStateCall is posted whatever value is passed in.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onToolStackChanged(final CallContext context, final StickerOptionToolPanel panel, boolean initCall) {
        context.postEvent(30, panel, uiStateCall);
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
