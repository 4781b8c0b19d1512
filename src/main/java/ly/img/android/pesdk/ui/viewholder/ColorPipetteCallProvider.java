/*
 * Routes state events to a ColorViewHolder target: the event system looks up handlers by event
 * name in the three maps returned here and calls each with a CallContext and the target. Only the
 * main-thread map has entries, binding the pipette position event to onPositionChanged and the
 * smoothed colour event to onColorValueChanged. The init handler covers a newly attached target:
 * for each of the two events that the context reports as in its init state, it posts the matching
 * callback to the main thread. The maps and the init handler are static, so all instances share
 * them.
 */
package ly.img.android.pesdk.ui.viewholder;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.ThreadUtils;

import app.events.CallContext;
import app.events.CallProvider;

/**
 * <p>Provide pipe calls from Worker thread to ColorViewHolder
 */
public class ColorPipetteCallProvider implements CallProvider {
    /**
     * Left empty, so no event reaches this target synchronously or on a worker thread.
     */
    private static final HashMap<String, CallHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, CallHandler> workerThreadCalls = new HashMap<>();

    static {
        // Handlers cast the target without a check, so a target that is not a ColorViewHolder
        // throws ClassCastException on its first event.
        mainThreadCalls.put("ColorPipetteState.POSITION", (context, target, threaded) -> dispatchPosition(context, target, threaded));
        mainThreadCalls.put("ColorPipetteState.SMOOTH_COLOR", (context, target, threaded) -> dispatchColorValue(context, target, threaded));
    }

    private static void dispatchPosition(CallContext context, Object target, boolean threaded) {
        ((ColorViewHolder) target).onPositionChanged();
    }

    private static void dispatchColorValue(CallContext context, Object target, boolean threaded) {
        ((ColorViewHolder) target).onColorValueChanged();
    }

    /**
     * Unlike the mapped handlers, this one posts its work through ThreadUtils.runOnMainThread
     * itself, so the callbacks land on the main thread whichever thread calls it; each event is
     * tested separately, so zero, one or both callbacks are posted.
     */
    private static void dispatchInit(CallContext context, final Object target, boolean threaded) {
        // Final so that the anonymous runnables can capture it.
        final ColorViewHolder colorViewHolder = (ColorViewHolder) target;
        if (context.isInitState("ColorPipetteState.POSITION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    colorViewHolder.onPositionChanged();
                }
            });
        }
        if (context.isInitState("ColorPipetteState.SMOOTH_COLOR")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
                @Override
                public void run() {
                    colorViewHolder.onColorValueChanged();
                }
            });
        }
    }

    /**
     * Not final, unlike the maps; getInitCall returns whatever is assigned here.
     */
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
