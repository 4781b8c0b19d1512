package ly.img.android.pesdk.utils;

/**
 * Class for indicate that something should be wait. And control the hold and release action.
 */
public class WaitFlag {

    /**
     * When false, {@link #hold()} does nothing
     */
    public volatile boolean enabled = true;
    /**
     * Is true after {@link #hold()} and false after {@link #release()}
     */
    public volatile boolean waiting;
    /**
     * Monitor that is notified on release
     */
    public final Object monitor = new Object();


    /**
     * Clears the waiting state and wakes up all threads waiting on the monitor
     */
    public void release() {
        // notifyAll wakes every waiter, so each should re-check waiting inside
        // synchronized(monitor).
        synchronized (monitor) {
            waiting = false;
            monitor.notifyAll();
        }
    }

    /**
     * Sets the waiting state, if enabled
     */
    public void hold() {
        // enabled is read outside the monitor. release() clears waiting whatever enabled is.
        if (enabled) {
            synchronized (monitor) {
                waiting = true;
            }
        }
    }
}
