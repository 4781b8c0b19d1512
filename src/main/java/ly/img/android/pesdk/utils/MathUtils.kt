package ly.img.android.pesdk.utils

import kotlin.math.roundToLong

object MathUtils {

    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = if (value < min) min else if (value > max) max else value

    @JvmStatic
    fun clamp(value: Long, min: Long, max: Long): Long = if (value < min) min else if (value > max) max else value

    @JvmStatic
    fun max(a: Float, b: Float): Float = if (a > b) a else b

    @JvmStatic
    fun max(a: Int, b: Int): Int = if (a > b) a else b

    @JvmStatic
    fun min(a: Int, b: Int): Int = if (a < b) a else b

    @JvmStatic
    fun min(a: Long, b: Long, c: Long): Long = kotlin.math.min(a, kotlin.math.min(b, c))

    /**
     * The same angle in degrees within [0, 360), e.g. -90 gives 270.
     */
    @JvmStatic
    fun normalizeAngle(degrees: Float): Float = ((degrees % 360f) + 360f) % 360f

    /**
     * The value, or [minimum] if the value is smaller.
     */
    @JvmStatic
    fun atLeast(value: Int, minimum: Int): Int = if (value < minimum) minimum else value

    /**
     * The value, or [maximum] if the value is larger.
     */
    @JvmStatic
    fun clampTo(value: Float, maximum: Float): Float = if (value > maximum) maximum else value

    /**
     * The remainder that has the sign of the divisor, so -1 mod 3 is 2.
     */
    @JvmStatic
    fun floorMod(value: Int, divisor: Int): Int = Math.floorMod(value, divisor)

    /**
     * Rounds to the nearest multiple of [step], e.g. 1_499 to 1_000 and 1_500 to 2_000 for step 1_000.
     */
    @JvmStatic
    fun roundTo(value: Long, step: Long): Long = (value.toDouble() / step).roundToLong() * step

    /**
     * Aligns a sample time in µs to the grid of one buffer's duration: [bufferDurationUs] is the
     * sample count of a buffer in µs, [samplesPerSecond] the rate over all channels.
     */
    @JvmStatic
    fun wrapSampleTime(time: Long, bufferDurationUs: Long, samplesPerSecond: Int): Long {
        val step = bufferDurationUs / samplesPerSecond
        return if (step > 0) roundTo(time, step) else time
    }
}

/**
 * The value within [min, max], e.g. 1.4f.clamp(0, 1) is 1.
 */
fun Float.clamp(min: Number, max: Number): Float = MathUtils.clamp(this, min.toFloat(), max.toFloat())
