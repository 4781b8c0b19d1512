/*
 * Connects ImgLyTitleBar to the event system. The UiStateMenu TOOL_STACK_CHANGED event is handled
 * on the main thread by passing the current UiState to the bar, and the init call does the same
 * once when the bar registers. The handler maps are static and filled once in the static block;
 * the synchrony and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.ui.widgets;

import java.util.HashMap;
import java.util.Map;

import app.events.CallContext;
import app.events.CallProvider;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes the tool changes of UiStateMenu to an {@link ImgLyTitleBar} on the main thread, after
 * UiState took the new title; at registration the bar shows the current title.
 */
public class ImgLyTitleBarCallRegistry implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (context, target, forced) -> onTitleChanged(context, (ImgLyTitleBar) target));

        initCall = (context, target, forced) -> onInit(context, (ImgLyTitleBar) target);
    }

    private static void onTitleChanged(CallContext context, ImgLyTitleBar titleBar) {
        // UiState is read through the call context when the event is handled, so the bar shows
        // whatever title UiState holds at that moment.
        titleBar.onTitleChanged(context.getState(UiState.class));
    }

    private static void onInit(final CallContext context, final ImgLyTitleBar titleBar) {
        // The init call always posts to the main thread, where the TextView must be updated, so a
        // newly registered bar shows the current title without waiting for a tool change.
        ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
            @Override
            public void run() {
                onTitleChanged(context, titleBar);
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
