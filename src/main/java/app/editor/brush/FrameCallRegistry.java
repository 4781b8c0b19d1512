package app.editor.brush;

import java.util.HashMap;
import java.util.Map;

import app.events.CallContext;
import app.events.CallProvider;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes the changes of the frame (its asset, scale and opacity) and of the crop to a FrameLayer,
 * which draws itself anew.
 */
public class FrameCallRegistry implements CallProvider {
  private final static HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
  private final static HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
  private final static HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
  private final static String[] events = {
      "FrameSettings.FRAME_CONFIG", "FrameSettings.FRAME_SCALE", "FrameSettings.FRAME_OPACITY", "TransformSettings.CROP_RECT"
  };

  /**
   * A frame that was set before the layer registered is drawn on the main thread.
   */
  private static CallHandler initCall = (context, updateObject, isBlocking) -> {
    final FrameLayer layer = (FrameLayer) updateObject;
    for (String event : events) {
      if (context.isInitState(event)) {
        ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
          @Override
          public void run() {
            layer.requestUpdate();
          }
        });
        return;
      }
    }
  };

  static {
    for (String event : events) {
      mainThreadCalls.put(event, (context, updateObject, isBlocking) -> redraw(context, updateObject, isBlocking));
    }
  }

  private static void redraw(CallContext context, Object updateObject, boolean isBlocking) {
    ((FrameLayer) updateObject).requestUpdate();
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
