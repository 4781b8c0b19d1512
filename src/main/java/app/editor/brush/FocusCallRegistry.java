/*
 * Keeps a FocusLayer in step with show-state and focus settings events. A transformation calls
 * syncTransformation with the EditorShowState, and a mode change calls onTouchEnd. A gradient
 * radius or position change shows the focus handles, and an intensity change redraws. Handlers sit
 * in static maps keyed by event name, and the init call replays the same reactions for each event
 * that context.isInitState reports.
 */
package app.editor.brush;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallProvider;

public class FocusCallRegistry implements CallProvider {
  private final static HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
  private final static HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
  private final static HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
  /**
   * The transformation sync runs directly on the calling thread. The mode, radius/position and
   * intensity reactions are each posted through runOnMainThread as separate tasks, so several init
   * states produce several posted calls.
   */
  private static CallHandler initCall = (context, updateObject, isBlocking) -> {
    final FocusLayer layer = (FocusLayer) updateObject;


    if (context.isInitState("EditorShowState.TRANSFORMATION")) {
      layer.syncTransformation(context.getState(EditorShowState.class));
    }
    if (context.isInitState("FocusSettings.MODE")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          layer.onTouchEnd();
        }
      });
    }
    // Radius and position share one check, so when both are init states, showFocusHandles is
    // posted once rather than twice.
    if (context.isInitState("FocusSettings.GRADIENT_RADIUS") || context.isInitState("FocusSettings.POSITION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          layer.showFocusHandles();
        }
      });
    }
    if (context.isInitState("FocusSettings.INTENSITY")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          layer.redraw();
        }
      });

    }
  };

  static {
    // Only the transformation goes into synchronyCalls. The four FocusSettings events go into
    // mainThreadCalls, and workerThreadCalls stays empty.
    synchronyCalls.put("EditorShowState.TRANSFORMATION", (context, updateObject, isBlocking) -> applyTransform(context, updateObject, isBlocking));
    mainThreadCalls.put("FocusSettings.GRADIENT_RADIUS", (context, updateObject, isBlocking) -> updateGradientRadius(context, updateObject, isBlocking));
    mainThreadCalls.put("FocusSettings.INTENSITY", (context, updateObject, isBlocking) -> updateIntensity(context, updateObject, isBlocking));
    mainThreadCalls.put("FocusSettings.MODE", (context, updateObject, isBlocking) -> updateMode(context, updateObject, isBlocking));
    mainThreadCalls.put("FocusSettings.POSITION", (context, updateObject, isBlocking) -> updatePosition(context, updateObject, isBlocking));
  }

  private static void applyTransform(CallContext context, Object updateObject, boolean isBlocking) {
    FocusLayer layer = (FocusLayer) updateObject;
    layer.syncTransformation(context.getState(EditorShowState.class));
  }

  /**
   * Neither the radius value nor the context is read here. Showing the handles is the whole
   * reaction, the same as for a position change.
   */
  private static void updateGradientRadius(CallContext context, Object updateObject, boolean isBlocking) {
    FocusLayer layer = (FocusLayer) updateObject;
    layer.showFocusHandles();
  }

  private static void updateIntensity(CallContext context, Object updateObject, boolean isBlocking) {
    FocusLayer layer = (FocusLayer) updateObject;
    layer.redraw();
  }

  private static void updateMode(CallContext context, Object updateObject, boolean isBlocking) {
    FocusLayer layer = (FocusLayer) updateObject;
    layer.onTouchEnd();
  }

  private static void updatePosition(CallContext context, Object updateObject, boolean isBlocking) {
    FocusLayer layer = (FocusLayer) updateObject;
    layer.showFocusHandles();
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
