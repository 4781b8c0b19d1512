package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

/**
 * Time unit conversion for Java and Kotlin callers (the one time converter; TimeConverter and
 * p0_2 point here).
 */
object TimeUtils {
    @JvmStatic
    fun convert(value: Long, from: TimeUnit, to: TimeUnit): Long = value.convert(from, to)

    @JvmStatic
    fun convert(value: Int, from: TimeUnit, to: TimeUnit): Long = convert(value.toLong(), from, to)
}
