/*
 * Routes editor event names to updates on a TextOptionToolPanel for the event framework. Three
 * maps of event name to handler sort the handlers by where they run: synchronously, on the main
 * thread, or on a worker thread. The worker thread map is left empty. Each handler casts the
 * target to TextOptionToolPanel. It then either calls a panel method at once or posts one of two
 * shared callbacks through the CallContext. The init call checks which of these events report an
 * init state and performs the matching panel updates, sending the history, layer and tool stack
 * work to the main thread.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallProvider;

public class TextOptionToolPanelCalls implements CallProvider {
  /**
   * Deferred callback for LAYER_TOUCH_END; when it runs, it passes the current UiStateMenu to the
   * panel's onMenuStateChanged. It is held in one static field, so the synchronous handler and the
   * init call post the same instance.
   */
  private static final CallContext.Callback layerTouchEndCall = TextOptionToolPanelCalls::syncToolStack;
  /**
   * Deferred callback for UiStateMenu.TOOL_STACK_CHANGED; when it runs, it passes UiStateMenu to
   * onQuickOptionVisibilityChanged. The main-thread handler and the init call share it.
   */
  private static final CallContext.Callback toolStackChangedCall = TextOptionToolPanelCalls::updateToolStack;
  /**
   * Returned by getSynchronyCalls. The keys are plain event name strings, so a handler is found
   * only under its exact name.
   */
  private static final HashMap<String, CallProvider.CallHandler> synchronyCalls = new HashMap<String, CallProvider.CallHandler>(){
    {
      put("EditorShowState.LAYER_TOUCH_END", (callContext, target, isServerCall) -> scheduleLayerTouchEnd(callContext, target, isServerCall));
      put("TextLayerSettings.CONFIG", (callContext, target, isServerCall) -> onTextLayerConfig(callContext, target, isServerCall));
    }
  };
  /**
   * Returned by getMainThreadCalls. Undo, redo and history creation share one effect,
   * updateHistoryOptions with the current HistoryState. The two layer list events share
   * updateQuickOptionStates.
   */
  private static final HashMap<String, CallProvider.CallHandler> mainThreadCalls = new HashMap<String, CallProvider.CallHandler>(){
    {
      put("EditorShowState.LAYER_DOUBLE_TAPPED", (callContext, target, isServerCall) -> onLayerDoubleTapped(callContext, target, isServerCall));
      put("HistoryState.HISTORY_CREATED", (callContext, target, isServerCall) -> onHistoryCreated(callContext, target, isServerCall));
      put("HistoryState.REDO", (callContext, target, isServerCall) -> onRedo(callContext, target, isServerCall));
      put("HistoryState.UNDO", (callContext, target, isServerCall) -> onUndo(callContext, target, isServerCall));
      put("LayerListSettings.LAYER_LIST", (callContext, target, isServerCall) -> onLayerList(callContext, target, isServerCall));
      put("LayerListSettings.SELECTED_LAYER", (callContext, target, isServerCall) -> onSelectedLayer(callContext, target, isServerCall));
      put("UiStateMenu.TOOL_STACK_CHANGED", (callContext, target, isServerCall) -> scheduleToolStackUpdate(callContext, target, isServerCall));
    }
  };
  /**
   * Returned by getWorkerThreadCalls and never filled, so this provider registers no worker-thread
   * handler.
   */
  private static final HashMap<String, CallProvider.CallHandler> workerThreadCalls = new HashMap<String, CallProvider.CallHandler>();
  private static CallHandler initCall = (callContext, target, isServerCall) -> TextOptionToolPanelCalls.dispatchAllEvents(callContext, target, isServerCall);

  /**
   * Init handler: for each event name whose init state is set, it performs the same panel update
   * as that event's regular handler. Names that share an update are joined with OR, so UNDO and
   * REDO both being set still calls updateHistoryOptions only once.
   */
  private static void dispatchAllEvents(CallContext callContext, Object target, boolean isServerCall) {
    final TextOptionToolPanel panel = (TextOptionToolPanel) target;
    if (callContext.isInitState("EditorShowState.LAYER_TOUCH_END")) {
      // Posted exactly as in scheduleLayerTouchEnd, with the same argument 30 and the same shared
      // callback.
      callContext.postEvent(30, panel, layerTouchEndCall);
    }
    if (callContext.isInitState("TextLayerSettings.CONFIG")) {
      // Runs directly on the calling thread, like its entry in synchronyCalls.
      panel.refreshOptionValues();
    }
    if (callContext.isInitState("HistoryState.UNDO") || callContext.isInitState("HistoryState.REDO")
        || callContext.isInitState("HistoryState.HISTORY_CREATED")) {
      // HistoryState is read inside run(), so the panel gets the state as it is when the task
      // executes, not when it was queued.
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          panel.updateHistoryOptions(callContext.getState(HistoryState.class));
        }
      });
    }
    if (callContext.isInitState("LayerListSettings.LAYER_LIST") || callContext.isInitState("LayerListSettings.SELECTED_LAYER")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          panel.updateQuickOptionStates();
        }
      });
    }

    if (callContext.isInitState("UiStateMenu.TOOL_STACK_CHANGED")) {
      // Unlike scheduleToolStackUpdate, this posts the callback from inside a main-thread task, so
      // even the posting waits for the main thread.
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          callContext.postEvent(30, panel, toolStackChangedCall);
        }
      });
    }
  }

  /**
   * Does not touch the panel now. The panel sees UiStateMenu only when the posted
   * layerTouchEndCall runs.
   */
  private static void scheduleLayerTouchEnd(CallContext callContext, Object target, boolean isServerCall) {
    callContext.postEvent(30, (TextOptionToolPanel) target, layerTouchEndCall);
  }
  /**
   * Body of layerTouchEndCall; the callback receives the target as Object, so it is cast again
   * here.
   */
  private static void syncToolStack(CallContext callContext, Object target) {
    TextOptionToolPanel panel = (TextOptionToolPanel) target;
    panel.onMenuStateChanged(callContext.getState(UiStateMenu.class));
  }

  /**
   * Body of toolStackChangedCall.
   */
  private static void updateToolStack(CallContext callContext, Object target) {
    TextOptionToolPanel panel = (TextOptionToolPanel) target;
    panel.onQuickOptionVisibilityChanged(callContext.getState(UiStateMenu.class));
  }

  private static void scheduleToolStackUpdate(CallContext callContext, Object target, boolean isServerCall) {
    callContext.postEvent(30, (TextOptionToolPanel) target, toolStackChangedCall);
  }

  private static void onTextLayerConfig(CallContext callContext, Object target, boolean isServerCall) {
    TextOptionToolPanel panel = (TextOptionToolPanel) target;
    panel.refreshOptionValues();
  }

  private static void onLayerDoubleTapped(CallContext callContext, Object target, boolean isServerCall) {
    TextOptionToolPanel panel = (TextOptionToolPanel) target;
    panel.refreshIfAttached();
  }

  private static void onHistoryCreated(CallContext callContext, Object target, boolean isServerCall) {
    TextOptionToolPanel panel = (TextOptionToolPanel) target;
    panel.updateHistoryOptions(callContext.getState(HistoryState.class));
  }

  private static void onRedo(CallContext callContext, Object target, boolean isServerCall) {
    TextOptionToolPanel panel = (TextOptionToolPanel) target;
    panel.updateHistoryOptions(callContext.getState(HistoryState.class));
  }

  private static void onUndo(CallContext callContext, Object target, boolean isServerCall) {
    TextOptionToolPanel panel = (TextOptionToolPanel) target;
    panel.updateHistoryOptions(callContext.getState(HistoryState.class));
  }

  private static void onLayerList(CallContext callContext, Object target, boolean isServerCall) {
    TextOptionToolPanel panel = (TextOptionToolPanel) target;
    panel.updateQuickOptionStates();
  }

  private static void onSelectedLayer(CallContext callContext, Object target, boolean isServerCall) {
    TextOptionToolPanel panel = (TextOptionToolPanel) target;
    panel.updateQuickOptionStates();
  }

  /**
   * The getters return the static maps themselves, so every instance of this provider shares the
   * same mutable HashMaps.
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
