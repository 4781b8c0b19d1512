package ly.img.android.pesdk.utils;

import android.util.Log;

/**
 * Helpers to find where an object came from.
 */
public class DebugUtils {
    /**
     * The stack trace of the calling code, as text.
     */
    public static String getCreatorStackTrace() {
        return Log.getStackTraceString(new Throwable("Created at"));
    }
}
