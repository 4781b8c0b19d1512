package ly.img.android.pesdk.utils;

/**
 * Types of the state events that a {@link StateObservable} hands on.
 */
public final class StateEvents {

    private StateEvents() {
    }

    /**
     * Registered at a {@link StateObservable}.
     */
    public interface StateListener {
    }
}
