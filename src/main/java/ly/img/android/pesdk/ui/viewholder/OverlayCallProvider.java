/*
 * Connects OverlaySettings intensity events to an OverlayViewHolder, sending the current
 * OverlaySettings to its onValueChanged. Only the main-thread map holds a handler; the synchronous
 * and worker-thread maps are empty. On attach, the init handler posts the same update to the main
 * thread, but only when the context reports the intensity event in its init state. The maps and
 * init handler are static, shared across instances.
 */
package ly.img.android.pesdk.ui.viewholder;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallProvider;

/**
 * <p>Provide pipe calls for worker thread to main thread
 */
public class OverlayCallProvider implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    static {
        mainThreadCalls.put("OverlaySettings.INTENSITY", (context, target, threaded) -> dispatchIntensity(context, target, threaded));
    }

    /**
     * The target is cast without a check, and the settings are read from the context when the
     * handler runs rather than passed with the event.
     */
    private static void dispatchIntensity(CallContext context, Object target, boolean threaded) {
        ((OverlayViewHolder) target).onValueChanged(context.getState(OverlaySettings.class));
    }

    private static void dispatchInit(CallContext context, final Object target, boolean threaded) {
        final OverlayViewHolder imageOverlayViewHolder = (OverlayViewHolder) target;
        // With no init state for the intensity event, nothing is posted and the holder is first
        // updated by a later event.
        if (context.isInitState("OverlaySettings.INTENSITY")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    // The context and holder are captured, and getState is evaluated only when the
                    // runnable runs on the main thread.
                    imageOverlayViewHolder.onValueChanged(context.getState(OverlaySettings.class));
                }
            });
        }
    }

    private static CallHandler initCall = (context, target, threaded) -> dispatchInit(context, target, threaded);

    @Override
    public CallProvider.CallHandler getInitCall() {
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
