/*
 * Forwards color-revert and history events to an AdjustmentToolPanel through static handler tables
 * that the CallProvider getters return. Each lambda casts the untyped target to
 * AdjustmentToolPanel and passes its boolean on as initCall, which no handler here reads. For the
 * init call, onStateChanged asks the context which of the same four event names are init states
 * and schedules the matching panel update with ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallProvider;

/**
 * Routes state events to an {@link AdjustmentToolPanel}, either synchronously,
 * on the main thread or through the init call.
 */
public class AdjustmentPanelCalls implements CallProvider {
    /**
     * All three maps are static, so every instance shares them, and only mainThreadCalls gets
     * entries; synchronyCalls and workerThreadCalls stay empty.
     */
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        // These key strings are tested again in onStateChanged, so renaming an event means
        // changing it in both places.
        mainThreadCalls.put("ColorAdjustmentSettings.STATE_REVERTED", (context, target, subscribe) -> onColorReverted(context, (AdjustmentToolPanel) target, subscribe));
        // UNDO, REDO and HISTORY_CREATED all lead to the same onHistoryChanged call with the
        // current HistoryState, so the panel cannot tell which of them fired.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (context, target, subscribe) -> onHistoryCreated(context, (AdjustmentToolPanel) target, subscribe));
        mainThreadCalls.put("HistoryState.REDO", (context, target, subscribe) -> onRedo(context, (AdjustmentToolPanel) target, subscribe));
        mainThreadCalls.put("HistoryState.UNDO", (context, target, subscribe) -> onUndo(context, (AdjustmentToolPanel) target, subscribe));

        // initCall is a single handler rather than a map, and it hands all three arguments to
        // onStateChanged.
        initCall = (context, target, subscribe) -> onStateChanged(context, (AdjustmentToolPanel) target, subscribe);
    }


    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onColorReverted(CallContext context, final AdjustmentToolPanel panel, boolean initCall) {
        panel.onColorAdjustmentReverted();
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onHistoryCreated(CallContext context, final AdjustmentToolPanel panel, boolean initCall) {
        panel.onHistoryChanged(context.getState(HistoryState.class));
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onRedo(CallContext context, final AdjustmentToolPanel panel, boolean initCall) {
        panel.onHistoryChanged(context.getState(HistoryState.class));
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onUndo(CallContext context, final AdjustmentToolPanel panel, boolean initCall) {
        panel.onHistoryChanged(context.getState(HistoryState.class));
    }


    /**
     * The three history names are joined with ||, so if UNDO and REDO are both init states the
     * panel still gets one onHistoryChanged, not two. The revert check is separate and can add a
     * second task.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onStateChanged(final CallContext context, final AdjustmentToolPanel panel, boolean initCall) {
        if (context.isInitState("HistoryState.UNDO")
                || context.isInitState("HistoryState.REDO")
                || context.isInitState("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    // HistoryState is fetched inside run, so the panel sees the state as it is
                    // when the task runs, not as it was when the task was scheduled.
                    panel.onHistoryChanged(context.getState(HistoryState.class));
                }
            });
        }
        if (context.isInitState("ColorAdjustmentSettings.STATE_REVERTED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.onColorAdjustmentReverted();
                }
            });
        }
    }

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
