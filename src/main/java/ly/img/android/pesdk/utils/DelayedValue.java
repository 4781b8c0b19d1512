/*
 * Uses the same deadline-and-thread scheme as a debounce. postValue adds the value to the set,
 * moves the shared deadline and starts a sleeper thread if none is running. Once the latest
 * deadline passes, fire runs on the main looper and hands every value in the set to the receiver.
 */
package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Collects posted values and hands them to the receiver once the latest delay has passed.
 */
public class DelayedValue<T> {
    private final WeakCallSet<T> values = new WeakCallSet<T>() {
    };
    private final Handler handler;
    private ValueReceiver<T> receiver;
    private volatile FlushThread timerThread;
    private volatile long deadline;

    public DelayedValue() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * setReceiver must have been called before this runs, since the receiver is invoked without a
     * check. Rechecking the deadline here catches values posted after the sleeper thread ended.
     */
    private void fire() {
        timerThread = null;
        if (remainingMillis() >= 1) {
            startThread();
        } else {
            for (T value : values) {
                receiver.receive(value);
            }
        }

    }

    private synchronized void postFire() {
        handler.post(this::fire);
    }

    public DelayedValue<T> setReceiver(ValueReceiver<T> receiver) {
        this.receiver = receiver;
        return this;
    }

    public DelayedValue<T> postValue(int millis, T value) {
        deadline = System.currentTimeMillis() + millis;
        values.add(value);
        startThread();
        return this;
    }

    private synchronized void startThread() {
        if (timerThread == null) {
            timerThread = new FlushThread();
            timerThread.start();
        }
    }

    private long remainingMillis() {
        return deadline - System.currentTimeMillis();
    }

    private class FlushThread extends Thread {
        @Override
        public void run() {
            super.run();
            long remainingTime;
            // Each wake recomputes the time left, so later posts extend the wait.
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

    public interface ValueReceiver<T> {
        void receive(T value);
    }
}
