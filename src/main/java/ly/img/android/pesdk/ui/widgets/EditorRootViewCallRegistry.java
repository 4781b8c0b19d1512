/*
 * Supplies EditorRootView's event handlers to the event system through CallProvider. There is one
 * main-thread handler, for LoadState's SOURCE_IS_BROKEN event, plus an init handler. The maps are
 * static and filled once in the static initializer, so all instances return the same maps; the
 * synchrony and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.ui.widgets;

import java.util.HashMap;
import java.util.Map;

import app.events.CallContext;
import app.events.CallProvider;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes the broken-source event of LoadState to an {@link EditorRootView} on the main thread.
 */
public class EditorRootViewCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        // The cast throws if the target is not an EditorRootView.
        mainThreadCalls.put("LoadState.SOURCE_IS_BROKEN", (context, target, forced) -> ((EditorRootView) target).onSourceBroken());

        initCall = (context, target, forced) -> onInit(context, (EditorRootView) target);
    }

    /**
     * A source that broke before the view registered is reported as well.
     */
    private static void onInit(CallContext context, final EditorRootView view) {
        // If the context reports SOURCE_IS_BROKEN as part of its init state, the view shows the
        // notice at registration instead of waiting for a new event. The call goes through
        // runOnMainThread because onSourceBroken shows a Toast.
        if (context.isInitState("LoadState.SOURCE_IS_BROKEN")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    view.onSourceBroken();
                }
            });
        }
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
