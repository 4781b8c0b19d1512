/*
 * Forwards pipette color changes to a ColorOptionToolPanel. The single mainThreadCalls entry calls
 * panel.setPipetteColor, and the init call does the same through ThreadUtils.runOnMainThread when
 * ColorPipetteState.COLOR is an init state. The synchronous and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallProvider;

/**
 * Routes state events to a {@link ColorOptionToolPanel}, either on the main thread
 * or through the init call.
 */
public class ColorPanelCalls implements CallProvider {
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();
    /**
     * initCall is one shared handler that routes every init call to onStateChanged.
     */
    private static CallHandler initCall;

    static {
        // Nothing is read from the context, so the call only tells the panel that the color
        // changed.
        mainThreadCalls.put("ColorPipetteState.COLOR", (context, target, subscribe) -> onPipetteColor(context, (ColorOptionToolPanel) target, subscribe));

        initCall = (context, target, subscribe) -> onStateChanged(context, (ColorOptionToolPanel) target, subscribe);
    }


    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onPipetteColor(CallContext context, final ColorOptionToolPanel panel, boolean initCall) {
        panel.setPipetteColor();
    }


    /**
     * This tests the same key as the main-thread entry, so renaming the key in one place only
     * would split init handling from live updates.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private static void onStateChanged(final CallContext context, final ColorOptionToolPanel panel, boolean initCall) {
        if (context.isInitState("ColorPipetteState.COLOR")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    panel.setPipetteColor();
                }
            });
        }
    }

    /**
     * These getters return the static maps themselves, and all instances share them.
     */
    @Override
    public Map<String, CallHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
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
    public CallHandler getInitCall() {
        return initCall;
    }
}
