/*
 * Sends state changes to a TextLayerRenderer that arrives as a plain Object. A horizontal flip
 * calls onTransformChanged with the TransformSettings, a transformation calls onShowStateChanged
 * with the EditorShowState, and a playback time change calls notifyShowStateChanged. The handlers
 * live in three static maps keyed by event name and are shared by every instance. The init call
 * covers only the flip and transformation events, so playback time gets no initial replay.
 */
package app.editor.brush;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallProvider;

public class FlipTransformCallRegistry implements CallProvider {
  private final static HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
  private final static HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
  private final static HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
  /**
   * updateObject must be a TextLayerRenderer, or the cast throws ClassCastException before any
   * update runs. Only the transformation update is posted through runOnMainThread. The flip update
   * runs on the calling thread.
   */
  private static CallHandler initCall = (context, updateObject, isBlocking) -> {
    final TextLayerRenderer renderer = (TextLayerRenderer) updateObject;

    if (context.isInitState("EditorShowState.TRANSFORMATION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          renderer.onShowStateChanged(context.getState(EditorShowState.class));
        }
      });
    }
    if (context.isInitState("TransformSettings.HORIZONTAL_FLIP")) {
      renderer.onTransformChanged(context.getState(TransformSettings.class));
    }
  };

  static {
    synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", (context, updateObject, isBlocking) -> applyHorizontalFlip(context, updateObject, isBlocking));
    mainThreadCalls.put("EditorShowState.TRANSFORMATION", (context, updateObject, isBlocking) -> applyTransformation(context, updateObject, isBlocking));
    // The text shows on the preview's canvas only within its start and end: redrawn as the video's time moves.
    mainThreadCalls.put("VideoState.PLAYBACK_TIME", (context, updateObject, isBlocking) -> ((TextLayerRenderer) updateObject).notifyShowStateChanged());
  }

  private static void applyHorizontalFlip(CallContext context, Object updateObject, boolean isBlocking) {
    TextLayerRenderer renderer = (TextLayerRenderer) updateObject;
    renderer.onTransformChanged(context.getState(TransformSettings.class));
  }

  private static void applyTransformation(CallContext context, Object updateObject, boolean isBlocking) {
    TextLayerRenderer renderer = (TextLayerRenderer) updateObject;
    renderer.onShowStateChanged(context.getState(EditorShowState.class));

  }

  @Override
  public CallHandler getInitCall() {
    return initCall;
  }

  /**
   * The getters return the static maps themselves, not copies. An entry added through one
   * instance's map is therefore seen by every instance.
   */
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
