/*
 * Connects CancelButton to the event system: a static block fills one handler table and the init
 * handler, which the four getters return. An event keyed "UiStateMenu.TOOL_STACK_CHANGED" reads
 * UiStateMenu from the call context and passes it to the button's onMenuChanged. The init handler
 * runs the same step through ThreadUtils.runOnMainThread. The tables are static, so every instance
 * of the registry hands out the same maps.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import java.util.HashMap;
import java.util.Map;

import app.events.CallContext;
import app.events.CallProvider;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes the tool stack changes of UiStateMenu to a {@link CancelButton} on the main thread; at registration it
 * takes the current state of the menu.
 */
public class CancelButtonCallRegistry implements CallProvider {
    /**
     * This map and workerThreadCalls stay empty, so the button has no synchronous or worker-thread
     * handlers.
     */
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    private static CallHandler initCall;

    static {
        // The forced flag is ignored. The cast means this table only serves CancelButton targets.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (context, target, forced) -> onMenuChanged(context, (CancelButton) target));

        initCall = (context, target, forced) -> onInit(context, (CancelButton) target);
    }

    private static void onMenuChanged(CallContext context, CancelButton control) {
        control.onMenuChanged(context.getState(UiStateMenu.class));
    }

    /**
     * Posts the first update rather than running it in place, so the button reads the menu on the
     * main thread even when registration happens elsewhere.
     */
    private static void onInit(final CallContext context, final CancelButton control) {
        ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
            @Override
            public void run() {
                onMenuChanged(context, control);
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
