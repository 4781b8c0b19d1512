/*
 * Connects ToolContainer to the event system: a static block fills one handler table and the init
 * handler, which the four getters return. An event keyed "UiStateMenu.TOOL_STACK_CHANGED" reads
 * UiStateMenu from the call context and hands it to the container's onToolStackChanged. The init
 * handler runs the same step through ThreadUtils.runOnMainThread. The tables are static and shared
 * by every instance of the registry.
 */
package ly.img.android.pesdk.ui.widgets;

import java.util.HashMap;
import java.util.Map;

import app.events.CallContext;
import app.events.CallProvider;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes the tool stack changes of UiStateMenu to a {@link ToolContainer} on the main thread; at
 * registration the container shows the current panel.
 */
public class ToolContainerCallRegistry implements CallProvider {
    /**
     * This map and workerThreadCalls are never filled, so the container has no synchronous or
     * worker-thread handlers.
     */
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        // The forced flag is unused. The target is cast to ToolContainer, so this table only
        // serves that type.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (context, target, forced) -> onToolStackChanged(context, (ToolContainer) target));

        initCall = (context, target, forced) -> onInit(context, (ToolContainer) target);
    }

    private static void onToolStackChanged(CallContext context, ToolContainer container) {
        container.onToolStackChanged(context.getState(UiStateMenu.class));
    }

    /**
     * Posts the first update so that the container attaches or shows the current panel on the main
     * thread, even when registration runs on another thread.
     */
    private static void onInit(final CallContext context, final ToolContainer container) {
        ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
            @Override
            public void run() {
                onToolStackChanged(context, container);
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
