package app.events;

import java.util.Map;

/**
 * The calls of one class of objects registered at the StateHandler: for each event name the
 * handler that runs on the notifying thread (synchrony), on the main thread or on the worker
 * thread, and the init call that runs when an object registers.
 */
public interface CallProvider {
    Map<String, CallHandler> getSynchronyCalls();

    Map<String, CallHandler> getMainThreadCalls();

    Map<String, CallHandler> getWorkerThreadCalls();

    CallHandler getInitCall();

    /**
     * Calls the target for an event; forced is true for events announced again after a revert.
     */
    interface CallHandler {
        void call(CallContext context, Object target, boolean forced);
    }
}
