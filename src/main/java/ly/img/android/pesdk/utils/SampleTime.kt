package ly.img.android.pesdk.utils

/**
 * The time of this sample index, mapping the samples [startSample]..[endSample] linearly onto
 * [startTime]..[endTime].
 */
fun Int.sampleTime(startSample: Double, endSample: Int, startTime: Long, endTime: Long): Double =
    startTime + (this - startSample) * (endTime - startTime) / (endSample - startSample)

/**
 * The (fractional) sample index of this time, mapping [startTime]..[endTime] linearly onto the
 * samples [startSample]..[endSample].
 */
fun Double.timeSample(startTime: Long, endTime: Long, startSample: Double, endSample: Int): Double =
    startSample + (this - startTime) * (endSample - startSample) / (endTime - startTime)
