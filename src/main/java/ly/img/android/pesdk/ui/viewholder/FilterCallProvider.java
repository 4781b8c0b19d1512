/*
 * Connects FilterSettings intensity events to an ImageFilterViewHolder: the single main-thread
 * handler reads the current FilterSettings from the CallContext and passes it to onValueChanged.
 * The synchronous and worker-thread maps stay empty. The init handler repeats that update, posted
 * to the main thread, only when the context reports the intensity event in its init state, so a
 * newly attached holder shows the current value. The maps and init handler are static and shared
 * by every instance.
 */
package ly.img.android.pesdk.ui.viewholder;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallProvider;

/**
 * <p>Provide pipe calls for worker thread to main thread
 */
public class FilterCallProvider implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    static {
        mainThreadCalls.put("FilterSettings.INTENSITY", (context, target, threaded) -> dispatchIntensity(context, target, threaded));
    }

    /**
     * The settings object is fetched at dispatch time rather than carried with the event, so the
     * holder gets whatever state the context holds at that moment.
     */
    private static void dispatchIntensity(CallContext context, Object target, boolean threaded) {
        ((ImageFilterViewHolder) target).onValueChanged(context.getState(FilterSettings.class));
    }



    private static void dispatchInit(CallContext context, final Object target, boolean threaded) {
        final ImageFilterViewHolder imageFilterViewHolder = (ImageFilterViewHolder) target;
        // If the intensity event is not in its init state, nothing is posted and the holder waits
        // for the next event.
        if (context.isInitState("FilterSettings.INTENSITY")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    // getState runs when the runnable executes on the main thread, not when it is
                    // posted, reading the effectively final context parameter.
                    imageFilterViewHolder.onValueChanged(context.getState(FilterSettings.class));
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
