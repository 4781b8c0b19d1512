/*
 * Connects TransformSettings events to a TransformToolPanel. An aspect change refreshes the aspect
 * list and a horizontal flip refreshes the angle slider, both on the main thread. The init call
 * repeats each refresh once, queued on the main thread, for whichever of these two states is
 * already set, so the panel matches the settings when it is created. Nothing is put in the
 * synchrony or worker tables.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallProvider;

public class TransformToolPanelUpdater implements CallProvider {
    private static CallHandler initCall;
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    static {
        initCall = (context, callingObject, firstChange) -> onSettingsChanged(
          context,
          (TransformToolPanel) callingObject,
          firstChange);

        mainThreadCalls.put(
          "TransformSettings.ASPECT",
          (context, callingObject, firstChange) -> updateAspect(context, (TransformToolPanel) callingObject, firstChange));

        // Only the horizontal flip is registered; it is the only flip that the sign in
        // refreshAngleSlider depends on.
        mainThreadCalls.put(
          "TransformSettings.HORIZONTAL_FLIP",
          (context, callingObject, firstChange) -> updateFlip(context, (TransformToolPanel) callingObject, firstChange));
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

    private static void updateAspect(CallContext context, TransformToolPanel object, boolean firstChange) {
        object.refreshAspects();
    }

    private static void updateFlip(CallContext context, TransformToolPanel object, boolean firstChange) {
        object.refreshAngleSlider();
    }

    /**
     * firstChange is not read. The flip refresh is queued before the aspect refresh, and both use
     * views that onAttached assigns.
     */
    private static void onSettingsChanged(CallContext context, final TransformToolPanel panel, boolean firstChange) {
        if (context.isInitState("TransformSettings.HORIZONTAL_FLIP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.refreshAngleSlider();
                }
            });
        }
        if (context.isInitState("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.refreshAspects();
                }
            });
        }
    }
}
