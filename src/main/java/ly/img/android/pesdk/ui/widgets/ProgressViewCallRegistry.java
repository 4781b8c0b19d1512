/*
 * Connects ProgressView to the event system: a static block fills one handler table and the init
 * handler, and the four getters hand them out. An event keyed "ProgressState.PROGRESS_CHANGED"
 * reads ProgressState from the call context and passes it to the view's onProgressChanged. The
 * init handler runs the same step through ThreadUtils.runOnMainThread. The tables are static, so
 * every instance of the registry returns the same maps.
 */
package ly.img.android.pesdk.ui.widgets;

import java.util.HashMap;
import java.util.Map;

import app.events.CallContext;
import app.events.CallProvider;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes the progress changes of ProgressState to a {@link ProgressView} on the main thread; at
 * registration the view takes the current progress state.
 */
public class ProgressViewCallRegistry implements CallProvider {
    /**
     * Nothing is put here or into workerThreadCalls, so the view has no synchronous or
     * worker-thread handlers.
     */
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        // The forced flag is ignored. The target is cast to ProgressView, so this table only works
        // for that view type.
        mainThreadCalls.put("ProgressState.PROGRESS_CHANGED", (context, target, forced) -> onProgressChanged(context, (ProgressView) target));

        initCall = (context, target, forced) -> onInit(context, (ProgressView) target);
    }

    private static void onProgressChanged(CallContext context, ProgressView view) {
        view.onProgressChanged(context.getState(ProgressState.class));
    }

    /**
     * Posts the update instead of running it in place, so setVisibility runs on the main thread
     * even when registration happens on another thread.
     */
    private static void onInit(final CallContext context, final ProgressView view) {
        ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
            @Override
            public void run() {
                onProgressChanged(context, view);
            }
        });
    }

    @Override
    public Map<String, CallHandler> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map<String, CallHandler> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map<String, CallHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    public CallHandler getInitCall() {
        return initCall;
    }
}
