package app.events;

import ly.img.android.pesdk.backend.model.state.manager.StateModel;

/**
 * What a call sees of the StateHandler: the state models, the events that happened before the
 * object registered, and delayed calls.
 */
public interface CallContext {
    /**
     * True if the event happened before the object registered.
     */
    boolean isInitState(String event);

    <T extends StateModel<?>> T getState(Class<T> stateClass);

    /**
     * Calls the callback with the object after timeOut milliseconds; posting the same callback
     * again before then restarts the delay.
     */
    void postEvent(int timeOut, Object rawObject, Callback callback);

    interface Callback {
        void call(CallContext context, Object target);
    }
}
