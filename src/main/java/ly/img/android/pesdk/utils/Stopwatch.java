package ly.img.android.pesdk.utils;

import android.os.SystemClock;
import android.util.Log;

/**
 * Measures how long a named piece of work takes and logs it when stopped.
 */
public class Stopwatch {
    private String name = null;
    private long startTime = 0;

    public void start(String name) {
        this.name = name;
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * @return the milliseconds since start
     */
    public long stop() {
        long duration = SystemClock.elapsedRealtime() - startTime;
        Log.d("Stopwatch", name + " took " + duration + "ms");
        return duration;
    }
}
