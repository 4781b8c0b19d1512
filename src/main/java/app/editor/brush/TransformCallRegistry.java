/*
 * Forwards the EditorShowState transformation event to a StickerRenderer that arrives as an
 * untyped object, by calling onShowStateChanged. This is the only event with a handler, and it is
 * held in mainThreadCalls.
 */
package app.editor.brush;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallProvider;

public class TransformCallRegistry implements CallProvider {
  private final static HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
  private final static HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
  private final static HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
  /**
   * At init, the same update is posted through runOnMainThread, but only when context.isInitState
   * reports the transformation event. Otherwise the init call does nothing.
   */
  private static CallHandler initCall = (context, updateObject, isBlocking) -> {
    final StickerRenderer renderer = (StickerRenderer) updateObject;

    if (context.isInitState("EditorShowState.TRANSFORMATION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          renderer.onShowStateChanged(context.getState(EditorShowState.class));
        }
      });
    }
  };

  static {
    mainThreadCalls.put("EditorShowState.TRANSFORMATION", (context, updateObject, isBlocking) -> syncTransform(context, updateObject, isBlocking));
  }

  private static void syncTransform(CallContext context, Object updateObject, boolean isBlocking) {
    StickerRenderer renderer = (StickerRenderer) updateObject;
    renderer.onShowStateChanged(context.getState(EditorShowState.class));
  }

  @Override
  public CallHandler getInitCall() {
    return initCall;
  }

  /**
   * Each getter hands out the shared static map itself. synchronyCalls and workerThreadCalls
   * therefore come back as the same empty maps to every caller.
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
