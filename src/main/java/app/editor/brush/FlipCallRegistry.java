/*
 * Routes two state events to a TextDesignStickerRenderer that arrives as an untyped object. A
 * horizontal flip hands the renderer the TransformSettings, and a transformation hands it the
 * EditorShowState. Handlers sit in three static maps keyed by event name, one map per call kind. A
 * separate init call replays the same two updates for whichever of those events
 * context.isInitState reports.
 */
package app.editor.brush;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallProvider;

public class FlipCallRegistry implements CallProvider {
  private final static HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
  private final static HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
  private final static HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
  /**
   * The transformation update is posted through ThreadUtils.runOnMainThread, while the flip update
   * runs directly on the calling thread. The renderer is held in a final local so the anonymous
   * task can capture it. If updateObject is not a TextDesignStickerRenderer, the cast throws
   * ClassCastException before either check.
   */
  private static CallHandler initCall = (context, updateObject, isBlocking) -> {
    final TextDesignStickerRenderer renderer = (TextDesignStickerRenderer) updateObject;

    if (context.isInitState("EditorShowState.TRANSFORMATION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          renderer.onShowStateChanged(context.getState(EditorShowState.class));
        }
      });
    }
    if (context.isInitState("TransformSettings.HORIZONTAL_FLIP")) {
      renderer.setTransformSettingsChanged(context.getState(TransformSettings.class));
    }
  };

  static {
    // Static fields are initialised in textual order, so all three maps already exist when this
    // block fills them. workerThreadCalls gets no entry here.
    synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", (context, updateObject, isBlocking) -> applyHorizontalFlip(context, updateObject, isBlocking));
    mainThreadCalls.put("EditorShowState.TRANSFORMATION", (context, updateObject, isBlocking) -> applyTransformation(context, updateObject, isBlocking));
  }

  private static void applyHorizontalFlip(CallContext context, Object updateObject, boolean isBlocking) {
    TextDesignStickerRenderer renderer = (TextDesignStickerRenderer) updateObject;
    renderer.setTransformSettingsChanged(context.getState(TransformSettings.class));
  }

  private static void applyTransformation(CallContext context, Object updateObject, boolean isBlocking) {
    TextDesignStickerRenderer renderer = (TextDesignStickerRenderer) updateObject;
    renderer.onShowStateChanged(context.getState(EditorShowState.class));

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
