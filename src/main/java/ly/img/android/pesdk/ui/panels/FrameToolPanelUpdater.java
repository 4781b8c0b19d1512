/*
 * Keeps a FrameToolPanel bound to the current TransformSettings. The aspect change is the only
 * registered event, and it runs bindTransform on the main thread. The init call does the same once
 * if the aspect state already exists. The synchrony and worker tables are returned empty.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallProvider;

public class FrameToolPanelUpdater implements CallProvider {
    private static CallHandler initCall;
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    static {
        initCall = (context, callingObject, firstChange) -> FrameToolPanelUpdater.onInit(
          context,
          (FrameToolPanel) callingObject,
          firstChange);

        // The key must match the string that onInit checks, so that the panel binds both on live
        // changes and when it is created.
        mainThreadCalls.put(
          "TransformSettings.ASPECT",
          (context, callingObject, firstChange) ->
            FrameToolPanelUpdater.onTransformAspectChanged(context, (FrameToolPanel) callingObject, firstChange));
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

    private static void onTransformAspectChanged(CallContext context, FrameToolPanel object, boolean firstChange) {
        object.bindTransform(context.getState(TransformSettings.class));
    }

    /**
     * The state is read inside the queued task, so the panel binds whatever TransformSettings
     * holds when the task runs on the main thread, the same as the aspect handler does.
     */
    private static void onInit(CallContext context, final FrameToolPanel panel, boolean firstChange) {
        if (context.isInitState("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.bindTransform(context.getState(TransformSettings.class));
                }
            });
        }
    }
}
