package app.editor.brush;

import java.util.HashMap;
import java.util.Map;

import app.events.CallContext;
import app.events.CallProvider;
import ly.img.android.pesdk.backend.layer.base.ShowStateCallHandlers;

/**
 * Routes the changes of the pipette's colour to a ColorPipetteLayer, which draws its disc anew;
 * the transformation is kept in step as for every TransformableLayer. Any other updateObject type
 * makes the casts throw ClassCastException.
 */
public class WidgetCallRegistry implements CallProvider {
  private final static CallProvider showStateCalls = new ShowStateCallHandlers();
  private final static HashMap<String, CallHandler> synchronyCalls = new HashMap<>(showStateCalls.getSynchronyCalls());
  private final static HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
  private final static HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
  private static CallHandler initCall = showStateCalls.getInitCall();

  static {
    mainThreadCalls.put("ColorPipetteState.COLOR", (context, updateObject, isBlocking) -> redraw(context, updateObject, isBlocking));
    mainThreadCalls.put("ColorPipetteState.SMOOTH_COLOR", (context, updateObject, isBlocking) -> redraw(context, updateObject, isBlocking));
  }

  private static void redraw(CallContext context, Object updateObject, boolean isBlocking) {
    ColorPipetteLayer layer = (ColorPipetteLayer) updateObject;
    layer.refresh();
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
