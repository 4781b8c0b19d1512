/*
 * Routes state events to a FrameOptionToolPanel. The static block fills a table that maps event
 * names to handlers, and the event system reads that table through the four getters. Each handler
 * casts the calling object to the panel and calls one of its refresh methods. Every handler is
 * registered for the main thread, and nothing is put in the synchrony or worker tables. The init
 * call checks, for each event, whether that state is already set and queues the matching refresh
 * on the main thread, so a new panel still shows the current history, layers, frame options and
 * tool stack.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallProvider;

public class FrameOptionToolPanelUpdater implements CallProvider {
    /**
     * Set once in the static block. It casts the calling object to FrameOptionToolPanel, so it may
     * only be called with such a panel.
     */
    private static CallHandler initCall;
    /**
     * Nothing is put into this map or the worker map, so their getters return empty tables.
     */
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    static {
        initCall = (context, callingObject, firstChange) -> FrameOptionToolPanelUpdater.onInitSettings(
          context,
          (FrameOptionToolPanel) callingObject,
          firstChange);

        // Keys have the form Class.EVENT, and onInitSettings checks the same strings with
        // isInitState. A new event must be added in both places if it should also refresh the
        // panel at init.
        mainThreadCalls.put(
          "FrameSettings.FRAME_CONFIG",
          (context, callingObject, firstChange) ->
            FrameOptionToolPanelUpdater.refreshFrameOptions(context, (FrameOptionToolPanel) callingObject, firstChange));

        mainThreadCalls.put(
          "HistoryState.HISTORY_CREATED",
          (context, callingObject, firstChange) ->
            FrameOptionToolPanelUpdater.onHistoryCreated(context, (FrameOptionToolPanel) callingObject, firstChange));

        mainThreadCalls.put(
          "HistoryState.REDO",
          (context, callingObject, firstChange) ->
            FrameOptionToolPanelUpdater.onRedo(context, (FrameOptionToolPanel) callingObject, firstChange));

        mainThreadCalls.put(
          "HistoryState.UNDO",
          (context, callingObject, firstChange) ->
            FrameOptionToolPanelUpdater.onUndo(context, (FrameOptionToolPanel) callingObject, firstChange));

        mainThreadCalls.put(
          "LayerListSettings.LAYER_LIST",
          (context, callingObject, firstChange) ->
            FrameOptionToolPanelUpdater.onLayerListChanged(context, (FrameOptionToolPanel) callingObject, firstChange));

        mainThreadCalls.put(
          "LayerListSettings.SELECTED_LAYER",
          (context, callingObject, firstChange) ->
            FrameOptionToolPanelUpdater.onSelectedLayerChanged(context, (FrameOptionToolPanel) callingObject, firstChange));

        mainThreadCalls.put(
          "UiStateMenu.TOOL_STACK_CHANGED",
          (context, callingObject, firstChange) ->
            FrameOptionToolPanelUpdater.onToolStackChanged(context, (FrameOptionToolPanel) callingObject, firstChange));
    }

    /**
     * These getters return the same static maps for every instance of the provider.
     */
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

    private static void refreshFrameOptions(CallContext context, FrameOptionToolPanel object, boolean firstChange) {
        object.refresh();
    }

    private static void onHistoryCreated(CallContext context, FrameOptionToolPanel object, boolean firstChange) {
        object.onHistoryChanged(context.getState(HistoryState.class));
    }

    /**
     * Undo and redo share one body: the panel first takes the new HistoryState and then gets
     * onHistoryStep. HISTORY_CREATED does only the first step.
     */
    private static void onRedo(CallContext context, FrameOptionToolPanel object, boolean firstChange) {
        object.onHistoryChanged(context.getState(HistoryState.class));
        object.onHistoryStep();
    }

    private static void onUndo(CallContext context, FrameOptionToolPanel object, boolean firstChange) {
        object.onHistoryChanged(context.getState(HistoryState.class));
        object.onHistoryStep();
    }

    /**
     * A change of the layer list and a change of the selected layer both end in the same
     * onLayersChanged call.
     */
    private static void onLayerListChanged(CallContext context, FrameOptionToolPanel object, boolean firstChange) {
        object.onLayersChanged();
    }

    private static void onSelectedLayerChanged(CallContext context, FrameOptionToolPanel object, boolean firstChange) {
        object.onLayersChanged();
    }

    /**
     * The first change is ignored. Later changes are run again via postEvent with 30, and the
     * tool stack is then read from UiStateMenu at that time.
     */
    private static void onToolStackChanged(CallContext context, FrameOptionToolPanel object, boolean firstChange) {
        if (firstChange) {
            return;
        }
        // Passes the panel as the object so that updateToolStack can cast it back. The same static
        // toolStackCall is reused for every post.
        context.postEvent(30, object, toolStackCall);
    }

    /**
     * One method reference shared by the event handler and the init path. Its Object parameter is
     * cast to FrameOptionToolPanel, so it may only be posted with such a panel.
     */
    private static final CallContext.Callback toolStackCall = FrameOptionToolPanelUpdater::updateToolStack;

    private static void updateToolStack(CallContext context, Object object) {
        ((FrameOptionToolPanel) object).refreshToolStack(context.getState(UiStateMenu.class));
    }

    /**
     * firstChange is not read here. Each block checks whether that event's state already exists
     * and, if so, queues on the main thread the same refresh that a live event would run.
     */
    private static void onInitSettings(CallContext context, final FrameOptionToolPanel panel, boolean firstChange) {
        // Any of the three history states is enough. Unlike the undo and redo handlers,
        // onHistoryStep is not called at init.
        if (context.isInitState("HistoryState.UNDO") || context.isInitState("HistoryState.REDO") || context.isInitState("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.onHistoryChanged(context.getState(HistoryState.class));
                }
            });
        }

        if (context.isInitState("LayerListSettings.LAYER_LIST") || context.isInitState("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.onLayersChanged();
                }
            });
        }

        if (context.isInitState("FrameSettings.FRAME_CONFIG")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.refresh();
                }
            });
        }
        // At init the tool stack also goes through postEvent with toolStackCall, posted from the
        // main thread. Unlike onToolStackChanged, no first change is skipped on this path.
        if (context.isInitState("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    context.postEvent(30, panel, toolStackCall);
                }
            });
        }
    }
}
