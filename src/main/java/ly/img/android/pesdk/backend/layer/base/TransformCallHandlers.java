/*
 * Binds editor show-state transformation events to a GL layer. The
 * "EditorShowState.TRANSFORMATION" handler sits in the map for main-thread calls and calls
 * bindShowState directly; the synchronous and worker-thread maps stay empty. The init call runs
 * only when that event is part of the initial state. It does not call bindShowState on its own
 * thread but posts it through ThreadUtils.runOnMainThread, so both paths bind on the main thread.
 */
package ly.img.android.pesdk.backend.layer.base;

import java.util.HashMap;
import java.util.Map;

import app.events.CallContext;
import app.events.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformCallHandlers implements CallProvider {
  private final static HashMap<String, CallHandler> sync_calls_map;
  private final static HashMap<String, CallHandler> mainThreadCalls;
  private final static HashMap<String, CallHandler> workerThreadCalls;
  private static CallHandler initCall;

  private static void applyTransformation(final CallContext context, final Object that, boolean isReady) {
    // The target object must be a GlLayerBase; any other type throws ClassCastException at this
    // cast.
    GlLayerBase layerBase = (GlLayerBase) that;
    layerBase.bindShowState(context.getState(EditorShowState.class));
  }

  private static void applyTransformationOnMainThread(final CallContext context,
                                                      final Object that,
                                                      boolean isReady) {
    final GlLayerBase layerBase = (GlLayerBase) that;

    if (context.isInitState("EditorShowState.TRANSFORMATION")) {
      // The show state is read inside the task, so the layer receives the state that is current
      // when the task runs, not when it was posted.
      ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
        @Override
        public void run() {
          layerBase.bindShowState(context.getState(EditorShowState.class));
        }
      });
    }
  }


  static {
    sync_calls_map = new HashMap<String, CallHandler>();
    mainThreadCalls = new HashMap<String, CallHandler>();
    mainThreadCalls.put("EditorShowState.TRANSFORMATION", (call, that, isReady) -> applyTransformation(call, that, isReady));

    workerThreadCalls = new HashMap<String, CallHandler>();

    initCall = (call, that, isReady) -> applyTransformationOnMainThread(call, that, isReady);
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
    return sync_calls_map;
  }

  @Override
  public Map<String, CallHandler> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
