/*
 * Routes editor show-state events to a transformable layer. The maps returned here are keyed by
 * event name. The only entry is "EditorShowState.TRANSFORMATION" in the synchronous map, and it
 * copies the editor's combined transform into the layer. The init call repeats that sync only when
 * context.isInitState reports that event. The main-thread and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.backend.layer.base;

import java.util.HashMap;
import java.util.Map;

import app.events.CallContext;
import app.events.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;

/**
 * @see ly.img.android.pesdk.backend.model.state.EditorShowState
 */
public class ShowStateCallHandlers implements CallProvider {

  private final static HashMap<String, CallHandler> syncCalls;
  private final static HashMap<String, CallHandler> mainThreadCalls;
  private final static HashMap<String, CallHandler> workerThreadCalls;
  private static CallHandler initCall;


  private static void applyShowState(final CallContext context, final Object that, boolean isReady) {
    // The target object must be a TransformableLayer; any other type throws ClassCastException at
    // this cast.
    TransformableLayer transformableLayer = (TransformableLayer) that;
    transformableLayer.syncTransformation(context.getState(EditorShowState.class));
  }

  private static void applyShowStateIfChanged(final CallContext context, final Object that, boolean isReady) {
    TransformableLayer transformableLayer = (TransformableLayer) that;
    if (context.isInitState("EditorShowState.TRANSFORMATION")) {
      transformableLayer.syncTransformation(context.getState(EditorShowState.class));
    }
  }

  static {
    syncCalls = new HashMap<String, CallHandler>();
    syncCalls.put("EditorShowState.TRANSFORMATION", (call, that, isReady) -> applyShowState(call, that, isReady));

    mainThreadCalls = new HashMap<String, CallHandler>();
    workerThreadCalls = new HashMap<String, CallHandler>();

    initCall = (call, that, isReady) -> applyShowStateIfChanged(call, that, isReady);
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
    return syncCalls;
  }

  @Override
  public Map<String, CallHandler> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

}
