package ly.img.android.pesdk.utils;

/**
 * Lets objects register and unregister state listeners.
 */
public interface StateObservable {
    void register(StateEvents.StateListener listener);

    void unregister(StateEvents.StateListener listener);
}
