/*
 * Debounces one enum event: each setDelay call moves a shared deadline forward, and a single
 * background thread sleeps until the deadline has passed, then posts fire to the main looper. fire
 * checks the deadline again, since a setDelay made after the thread ended may have extended it. It
 * then either starts a new thread or notifies the listeners on the main thread in list order.
 */
package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

public class DelayedEvent<T extends Enum<?>> {
    private final DelayedEvent<T>.ListenerList listeners;
    private final Handler handler;
    private volatile DelayedEvent<T>.DeadlineThread timerThread;
    private volatile long deadline;

    private final T event;

    public DelayedEvent(T event) {
        this.event = event;
        listeners = new ListenerList();
        handler = new Handler(Looper.getMainLooper());
    }

    private void fire() {
        // Cleared first so that startThread creates a fresh thread if the deadline was moved.
        timerThread = null;
        if (remainingMillis() >= 1) {
            startThread();
        } else {
            listeners.notifyListeners(event);
        }

    }

    private synchronized void postFire() {
        handler.post(this::fire);
    }

    private synchronized void startThread() {
        if (timerThread == null) {
            timerThread = new DeadlineThread();
            timerThread.start();
        }
    }

    private long remainingMillis() {
        return deadline - System.currentTimeMillis();
    }

    public DelayedEvent<T> addListener(DelayedEventListener<T> listener) {
        // Removing and re-adding keeps one entry per listener and places it last in notification
        // order.
        listeners.moveToEnd(listener);
        return this;
    }

    public DelayedEvent<T> setDelay(int millis) {
        deadline = System.currentTimeMillis() + millis;
        startThread();
        return this;
    }


    private class DeadlineThread extends Thread {
        @Override
        public void run() {
            super.run();
            long remainingTime;
            // Loops because setDelay can push the deadline out while the thread sleeps; an
            // interrupt just recomputes the remaining time.
            while ((remainingTime = remainingMillis()) >= 1) {
                try {
                    Thread.sleep(remainingTime);
                } catch (InterruptedException ignored) {
                    //Ignore is ok
                }
            }
            postFire();
        }
    }

    private class ListenerList extends LockedList<DelayedEventListener<T>> {

        void notifyListeners(T event) {
            // Runs over a copy, so the list lock is not held while the listeners run.
            for (DelayedEventListener<T> listener : this) {
                listener.onFired(event);
            }
        }
    }

    public interface DelayedEventListener<T extends Enum<?>> {
        void onFired(T event);
    }
}
