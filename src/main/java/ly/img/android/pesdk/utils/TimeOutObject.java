package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a value to its callback on the main thread once a time out has passed; a value given
 * before then replaces the pending one and restarts the time out.
 */
public class TimeOutObject<T> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Callback<T> callback;
    private T value;
    private final Runnable fire = () -> {
        T pending;
        synchronized (this) {
            pending = value;
            value = null;
        }
        if (pending != null && callback != null) {
            callback.onTimeOut(pending);
        }
    };

    public TimeOutObject<T> setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Calls the callback with the value after timeOut milliseconds.
     */
    public void g(int timeOut, T value) {
        synchronized (this) {
            this.value = value;
        }
        mainHandler.removeCallbacks(fire);
        mainHandler.postDelayed(fire, timeOut);
    }

    public interface Callback<T> {
        void onTimeOut(T value);
    }
}
