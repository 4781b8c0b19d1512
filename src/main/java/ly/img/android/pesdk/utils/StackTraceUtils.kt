package ly.img.android.pesdk.utils

import android.util.Log

object StackTraceUtils {
    /**
     * The calling thread's stack, as text for a log message.
     */
    @JvmStatic
    fun currentStackTrace(): String = Log.getStackTraceString(Throwable())
}
