package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

/**
 * This duration, given in [from], in the unit [to]; e.g. 1_500L.convert(MILLISECONDS, SECONDS) is 1.
 */
fun Long.convert(from: TimeUnit, to: TimeUnit): Long = to.convert(this, from)

fun Int.convert(from: TimeUnit, to: TimeUnit): Long = to.convert(this.toLong(), from)
