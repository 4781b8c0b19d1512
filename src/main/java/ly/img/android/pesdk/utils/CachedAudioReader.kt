package ly.img.android.pesdk.utils

import interpolation.SplineInterpolator
import geometry.AudioReader
import interpolation.LinearInterpolator
import lookup.SegmentLookup
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.audio.NativeAudioDecoder
import java.util.LinkedList
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.roundToLong

/**
 * An audio reader that reads audio from a source and caches the result.
 *
 * @param source The source from where the audio is read.
 *
 * @see geometry.AudioReader
 */
class CachedAudioReader(val source: AudioSource) : AudioReader {

    /**
     * An invalid source leaves the decoder null, and every read then yields silence.
     */
    private val decoder: NativeAudioDecoder? = try {
        NativeAudioDecoder(source)
    } catch (e: NativeAudioDecoder.InvalidAudioSource) {
        null
    }

    // The cache is recreated whenever its channel count no longer matches the decoder format.
    private val lazyCache = ResettableValue({ it.channelCount != decoder?.format?.channelCount }) {
        // Without a decoder the cache is built with zero channels.
        SampleCache(decoder?.format?.channelCount ?: 0)
    }

    private val sampleCache: SampleCache by lazyCache

    /**
     * A lock that locks the decoder
     */
    private val pullLock = ReentrantLock(/* fair = */ true)

    /**
     * A R/W lock that lock the cache. use the read-lock to read and the write-lock to write to the cache
     */
    private val cacheLock = ReentrantReadWriteLock(/* fair = */ true)

    /**
     * Ensures that the given time range is decoded in the cache.
     */
    private fun decodeRange(startTime: Long, endTime: Long) {
        decoder ?: return

        // The read lock is released before decoding, so the coverage can change afterwards. The
        // pull loop checks the decoder position instead.
        val contiguousEnd = cacheLock.read {
            sampleCache.getContinuousEnd(startTime, endTime)
        }

        // getContinuousEnd returns 0 when nothing covers startTime, so the clamp makes decoding
        // begin at startTime. Example: a request for 1_000_000..3_000_000 with the cache covering
        // up to 1_999_999 decodes from 2_000_000.
        val actualStart = (contiguousEnd + 1).coerceAtLeast(startTime)

        // Early out when there is no data left to decode.
        if (actualStart >= endTime)
            return

        pullLock.withLock {
            // Forward gaps of up to 2 s (2_000_000_000 ns) are decoded through instead of seeking.
            // Times past the stream duration never trigger a forward seek.
            val nextPullTime = decoder.nextPullTimeInNano
            // If the time is before the current decoder time
            // or more than 2 sec ahead of the decoder, set a new position to seek.
            if (actualStart < nextPullTime ||
                actualStart > nextPullTime + 2_000_000_000 && decoder.format.durationInNanoseconds > actualStart
            ) {
                // The seek target is converted to microseconds and clamped so it never goes below
                // 0.
                decoder.seekTo(
                    TimeUtils.convert(
                        decoder.remapSeekTime(actualStart),
                        TimeUnit.NANOSECONDS,
                        TimeUnit.MICROSECONDS
                    ).coerceAtLeast(0)
                )
            }

            // We loop through the content until we have decoded the wanted range.
            do {
                // Reset for every pulled buffer.
                var moreDataNeeded = true

                // An evicted segment's array is offered to the decoder as its output buffer. Null
                // means the decoder supplies its own array.
                val cacheSegment: CacheSegment? = cacheLock.read {
                    sampleCache.takeFreeSegment()
                }

                val hasPulledData = decoder.pullNextShortData(
                    TimeUtils.convert(
                        (startTime - 1_000_000_000),
                        TimeUnit.NANOSECONDS,
                        TimeUnit.MICROSECONDS
                    ),
                    target = cacheSegment?.getSamples()
                ) { info, data ->
                    val format = decoder.format
                    val sampleRate = format.sampleRate
                    val channelCount = format.channelCount

                    val startTimeNanos = TimeUtils.convert(
                        info.presentationTimeUs,
                        TimeUnit.MICROSECONDS,
                        TimeUnit.NANOSECONDS
                    )

                    // Evaluated inside the callback after the decoder advanced. If the callback
                    // does not run, this stays true and only hasPulledData ends the loop.
                    moreDataNeeded = decoder.nextPullTimeInNano < endTime

                    // The write lock is held only while inserting, so readers of the cache are
                    // blocked only briefly during decoding.
                    cacheLock.write {
                        sampleCache.cacheBuffer(data, cacheSegment, sampleRate, channelCount, startTimeNanos)
                    }
                }
                // iterate until the decoder has no more data or the needed samples are read
            } while (hasPulledData && moreDataNeeded)
        }
    }

    /**
     * Decode and in the same way fetch samples from the cache.
     * Without a decoder or on a failure the samples are filled with silence.
     */
    fun readSamples(samples: ShortArray, startTime: Long, sampleRate: Int, channelCount: Int): Long {
        // The end time comes from the buffer size alone, so it is returned even when silence is
        // written and callers still advance.
        val endTime = startTime + getBufferDurationInNanos(samples, sampleRate, channelCount)
        if (decoder != null) {
            try {
                decodeRange(startTime, endTime)
                cacheLock.read {
                    sampleCache.downmixInto(samples, startTime, sampleRate, channelCount)
                }
                return endTime
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        samples.fill(0)
        return endTime
    }

    /**
     * Release all resources held from by this reader.
     */
    override fun release() {
        // Taking pullLock waits for any running decode to finish before the decoder is released.
        pullLock.withLock {
            decoder?.release()
        }
        cacheLock.write {
            sampleCache.clearSegments()
        }
    }

    /**
     * Cache that keeps track of [CacheSegment]s.
     */
    class SampleCache(val channelCount: Int, private val maxDuration: Long = 50) {

        /**
         * The [CacheSegment]s that are currently stored.
         */
        private val segments = TreeMap<Long, CacheSegment>()
        /**
         * Holds evicted segments whose arrays are handed back to the decoder for reuse.
         */
        private val freeSegments = LinkedList<CacheSegment>()

        /**
         * The segment that served the previous fillFromSegment call.
         */
        private var lastSegment: CacheSegment? = null

        private var sampleRate: Int = 0
        private var channelCount2: Int = 0

        /**
         * Temporary storage of channel samples.
         */
        private val samples = ShortArray(channelCount) { 0 }


        /**
         * Cache the give [buffer] from the time [startTime] with [sampleRate] and [channelCount].
         *
         * @param buffer The buffer that contains the audio samples.
         * @param segment The cache segment that will be filled with the [buffer] [ShortArray].
         * - Can be `null`; it is only reused if the [buffer] is the array of that segment
         * @param startTime The start time of this sample buffer in nanos.
         */
        fun cacheBuffer(buffer: ShortArray, segment: CacheSegment?, sampleRate: Int, channelCount: Int, startTime: Long) {
            // Reused segments keep their original sample rate and channel count, and setStartTime
            // derives the end time from them, so free segments from a previous format must not be
            // handed out again.
            if (this.sampleRate != sampleRate || this.channelCount2 != channelCount) {
                freeSegments.clear()
                this.sampleRate = sampleRate
                this.channelCount2 = channelCount
            }

            val cacheSegment =
                if (segment?.getSamples() === buffer) {
                    // Tangents depend on the sample data, so they must be recomputed after the
                    // decoder overwrote the array.
                    segment.resetChannels()
                    segment.setStartTime(startTime)
                    segment
                } else {
                    CacheSegment(buffer, sampleRate, channelCount, startTime)
                }

            // Eviction is by segment count, not time; maxDuration caps the number of segments. The
            // end farther from the new startTime is dropped and parked in freeSegments, so after
            // inserting there are at most maxDuration + 1 segments. Example: keys 0 s and 10 s
            // with a new start of 9 s drop the 0 s entry.
            while (segments.size > maxDuration) {
                val firstEntry = segments.firstEntry() ?: break
                val lastEntry = segments.lastEntry() ?: break

                // On equal distance the last entry is evicted.
                val range = if (abs(firstEntry.key - startTime) > abs(lastEntry.key - startTime)) {
                    firstEntry
                } else {
                    lastEntry
                }

                val removed = segments.remove(range.key)
                if (removed != null) {
                    freeSegments.add(removed)
                }
            }

            // A segment already stored at the same start time is replaced and not moved to
            // freeSegments.
            segments[startTime] = cacheSegment
        }

        /**
         * Clear all cached segments.
         */
        fun clearSegments() {
            segments.clear()
        }

        /**
         * Downmixes samples stored in this cache by the given sample rate and time into the given sample array.
         *
         * @param out The output array were the samples will be downmixed into.
         * @param startTime The start time of the wanted samples. Start time of the first sample in [out].
         * @param sampleRate The new sample rate to be filled into [out].
         * @param channelCount The new channel count to be filled into [out].
         */
        fun downmixInto(out: ShortArray, startTime: Long, sampleRate: Int, channelCount: Int): Int {
            // Integer division: trailing values that do not fill a whole frame are left untouched.
            val sampleCount = out.size / channelCount
            val calculateDurationInNanos = getBufferDurationInNanos(out, sampleRate, channelCount)
            val endTime = startTime + calculateDurationInNanos

            for (outputSample in 0 until sampleCount) {
                val sampleTime = outputSample.sampleTime(0.0, sampleCount, startTime, endTime)
                // Times with no cached segment become silence.
                if (!fillFromSegment(sampleTime, samples)) {
                    samples.fill(0)
                }

                val offset = outputSample * channelCount
                for (channelIndex in 0 until channelCount) {
                    out[offset + channelIndex] = reducer(channelIndex, channelCount)
                }
            }

            // Returns the index of the last frame written. Example: 1024 stereo values give 512
            // frames and return 511.
            return sampleCount - 1
        }

        fun takeFreeSegment(): CacheSegment? {
            return freeSegments.pollLast()
        }

        fun getContinuousEnd(startTime: Long, endTime: Long): Long {
            // Returns 0 when no segment covers startTime, which callers treat as nothing cached.
            var segment = SegmentLookup.find(segments, startTime) ?: return 0
            if (segment.getTimeRange().first > startTime)
                return 0

            var contiguousEnd = segment.getTimeRange().last

            while (contiguousEnd < endTime) {
                val newSegment = SegmentLookup.find(segments, contiguousEnd + 1) ?: break
                // The walk stops at a gap (the next segment starts after contiguousEnd + 1) or
                // when the lookup returns the same segment again. The result is the last
                // nanosecond covered without a gap.
                if (newSegment == segment || contiguousEnd < newSegment.getTimeRange().first - 1)
                    break

                segment = newSegment
                contiguousEnd = segment.getTimeRange().last
            }

            return contiguousEnd
        }

        /**
         * Fills the given [ShortArray] with samples of the [lastSegment] at the given [time].
         *
         * @param time The time in nano seconds the samples are taken
         * @param out The [ShortArray] were the samples are filled in.
         */
        private fun fillFromSegment(time: Double, out: ShortArray): Boolean {
            // The rounded-up time only selects the segment. The fractional time is still used for
            // the interpolation.
            val longTime = ceil(time).toLong()

            // Sequential reads usually hit the same segment, which avoids a TreeMap lookup per
            // output frame.
            val segment = lastSegment?.takeIf {
                val range = it.getTimeRange()
                longTime in range.first..range.last
            } ?: SegmentLookup.find(segments, longTime)?.also {
                lastSegment = it
            }?.takeIf {
                val range = it.getTimeRange()
                longTime in range.first..range.last
            } ?: return false

            segment.readInto(time, out)
            return true
        }

        /**
         * Maps the cached input channels to an output channel: (output channel index, output channel count).
         */
        private val reducer: (Int, Int) -> Short = when (channelCount) {
            // mono: every output channel takes the single input channel
            1 -> ({ _, _ -> samples[0] })

            // two input channels
            2 -> ({ index, outputChannels ->
                when (outputChannels) {
                    // mix all
                    1 -> samples.reduce { acc, sample -> LinearInterpolator.interpolate(acc, sample).toShort() }
                    3 -> when (index) {
                        0, 1 -> samples[index]
                        2 -> samples.reduce { acc, sample -> LinearInterpolator.interpolate(acc, sample).toShort() }
                        else -> 0
                    }
                    2, 4 -> when (index) {
                        0, 1 -> samples[index]
                        3 -> samples[0]
                        4 -> samples[1]
                        else -> 0
                    }
                    else -> when (index) {
                        0, 1 -> samples[index]
                        2, 3, 6 -> samples.reduce { acc, sample -> LinearInterpolator.interpolate(acc, sample).toShort() }
                        4 -> samples[0]
                        5 -> samples[1]
                        else -> 0
                    }
                }
            })

            // three input channels
            3 -> ({ index, outputChannels ->
                when (outputChannels) {
                    // mix all
                    1 -> samples.reduce { acc, sample -> LinearInterpolator.interpolate(acc, sample).toShort() }.toInt()

                    2 -> when (index) {
                        0 -> LinearInterpolator.interpolate(samples[0], samples[2])
                        1 -> LinearInterpolator.interpolate(samples[1], samples[2])
                        else -> 0
                    }
                    4 -> when (index) {
                        0 -> LinearInterpolator.interpolate(samples[0], samples[2])
                        1 -> LinearInterpolator.interpolate(samples[1], samples[2])
                        3 -> samples[0].toInt()
                        4 -> samples[1].toInt()
                        else -> 0
                    }
                    else -> when (index) {
                        0, 1, 2 -> samples[index].toInt()
                        3 -> samples.reduce { acc, sample -> LinearInterpolator.interpolate(acc, sample).toShort() }.toInt()
                        4 -> samples[0].toInt()
                        5 -> samples[1].toInt()
                        6 -> samples[2].toInt()
                        else -> 0
                    }
                }.toShort()
            })

            // four input channels
            4 -> ({ index, outputChannels ->
                when (outputChannels) {
                    // mix all
                    1 -> samples.reduce { acc, sample -> LinearInterpolator.interpolate(acc, sample).toShort() }.toInt()
                    2 -> when (index) {
                        0 -> LinearInterpolator.interpolate(samples[0], samples[2])
                        1 -> LinearInterpolator.interpolate(samples[1], samples[3])
                        else -> 0
                    }
                    3 -> when (index) {
                        0 -> LinearInterpolator.interpolate(samples[0], samples[2])
                        1 -> LinearInterpolator.interpolate(samples[1], samples[3])
                        2 -> LinearInterpolator.interpolate(
                            LinearInterpolator.interpolate(samples[0], samples[2]).toShort(),
                            LinearInterpolator.interpolate(samples[1], samples[3]).toShort()
                        )
                        else -> 0
                    }
                    // same layout, just copy
                    4 -> samples[index].toInt()
                    else -> when (index) {
                        0 -> samples[0].toInt()
                        1 -> samples[1].toInt()
                        2 -> LinearInterpolator.interpolate(samples[0], samples[1])
                        3 -> samples.reduce { acc, sample -> LinearInterpolator.interpolate(acc, sample).toShort() }.toInt()
                        4 -> samples[2].toInt()
                        5 -> samples[3].toInt()
                        6 -> LinearInterpolator.interpolate(samples[2], samples[3])
                        else -> 0
                    }
                }.toShort()
            })

            // five input channels
            5 -> ({ index, outputChannels ->
                when (outputChannels) {
                    // mix all
                    1 -> samples.reduce { acc, sample -> LinearInterpolator.interpolate(acc, sample).toShort() }.toInt()
                    // mix lr & lr
                    2 -> when (index) {
                        0 -> LinearInterpolator.interpolate(samples[0], samples[3]).toShort().toInt()
                        1 -> LinearInterpolator.interpolate(samples[1], samples[4]).toShort().toInt()
                        else -> 0
                    }
                    // mix all cl(lr) cr(lr)
                    3 -> when (index) {
                        0 -> LinearInterpolator.interpolate(samples[0], samples[3]).toShort().toInt()
                        1 -> LinearInterpolator.interpolate(samples[1], samples[4]).toShort().toInt()
                        2 -> LinearInterpolator.interpolate(
                            LinearInterpolator.interpolate(samples[0], samples[3]).toShort(),
                            LinearInterpolator.interpolate(samples[1], samples[4]).toShort()
                        )
                        else -> 0
                    }
                    4 -> when (index) {
                        0, 1 -> samples[index].toInt()
                        3 -> samples[4].toInt()
                        5 -> samples[5].toInt()
                        else -> 0
                    }
                    else -> when (index) {
                        0, 1, 2, 3, 4 -> samples[index].toInt()
                        else -> 0
                    }
                }.toShort()
            })

            // any other channel count
            else -> ({ index, outputChannels ->
                when (outputChannels) {
                    // mix all
                    1 -> samples.reduce { acc, sample -> LinearInterpolator.interpolate(acc, sample).toShort() }.toInt()
                    // mix lr & lr
                    2 -> when (index) {
                        0 -> LinearInterpolator.interpolate(samples[0], samples[4]).toShort().toInt()
                        1 -> LinearInterpolator.interpolate(samples[1], samples[5]).toShort().toInt()
                        else -> 0
                    }
                    // mix all cl(lr) cr(lr)
                    3 -> when (index) {
                        0 -> LinearInterpolator.interpolate(samples[0], samples[4]).toShort().toInt()
                        1 -> LinearInterpolator.interpolate(samples[1], samples[5]).toShort().toInt()
                        2 -> LinearInterpolator.interpolate(
                            LinearInterpolator.interpolate(samples[0], samples[4]).toShort(),
                            LinearInterpolator.interpolate(samples[1], samples[5]).toShort()
                        )
                        else -> 0
                    }
                    4 -> when (index) {
                        0, 1 -> samples[index].toInt()
                        3 -> samples[4].toInt()
                        5 -> samples[5].toInt()
                        else -> 0
                    }
                    // take it
                    else -> when (index) {
                        0, 1, 2, 3, 4, 5 -> samples[index].toInt()
                        // Output channel 6 takes input channel 6 only when it exists.
                        6 -> if (channelCount >= 7) samples[6].toInt() else 0
                        else -> 0
                    }
                }.toShort()
            })
        }
    }

    /**
     * A segment of audio that stores one interleaved ShortArray.
     */
    class CacheSegment(private val samples: ShortArray, private val sampleRate: Int, private val channelCount: Int, private var startTime: Long) {

        /**
         * The count of samples per channel in this segment.
         */
        private val sampleCountPerChannel = samples.size / channelCount

        /**
         * An array of floats used by the channel interpolators
         */
        private val segmentBuffer = FloatArray(sampleCountPerChannel)

        /**
         * The size of the sample buffer in bytes
         */
        private val segmentSampleCount = 2 * samples.size

        /**
         * The end time of this audio chunk in nanos.
         */
        private var endTime = startTime + getBufferDurationInNanos(samples, sampleRate, channelCount)

        /**
         * The time range this segment holds in nano sec.
         */
        private var timeRange = startTime until endTime

        /**
         * An array of interpolators, one for each channel.
         */
        private val channelInterpolators = Array(channelCount) {
            // Each interpolator reads one channel from the interleaved array with stride
            // channelCount. All of them share segmentBuffer as scratch space.
            SplineInterpolator(
                samples,
                it,
                channelCount,
                segmentBuffer
            )
        }

        init {
            // Tangents must exist before the first readInto.
            resetChannels()
        }

        /**
         * Reads the out channel from the given [time]
         *
         * @param time The time of the wanted samples in nanos.
         * @param out The ShortArray were the samples will be filled in
         */
        fun readInto(time: Double, out: ShortArray) {
            // The time is mapped to a fractional frame index so that reads between frames are
            // spline-interpolated.
            val index = time.timeSample(startTime, endTime, 0.0, sampleCountPerChannel)
            for (channel in out.indices) {
                out[channel] = channelInterpolators[channel].run { interpolate(index.toFloat()).toShort() }
            }
        }

        /**
         * Return the current buffer array this segment represents.
         */
        fun getSamples(): ShortArray {
            return samples
        }

        /**
         * Return the time range this segment represents.
         */
        fun getTimeRange(): LongRange {
            return timeRange
        }

        /**
         * Reset all channels interpolations.
         */
        fun resetChannels() {
            channelInterpolators.forEach { it.computeTangents() }
        }

        /**
         * Sets the new start time and recalculates the end time and time range
         */
        fun setStartTime(startTime: Long) {
            this.startTime = startTime
            // The duration is recomputed from the fixed array length with this segment's original
            // format.
            endTime = startTime + getBufferDurationInNanos(samples, sampleRate, channelCount)
            timeRange = startTime until endTime
        }

    }

    companion object {
        /**
         * Calculates the buffer duration in nanos.
         *
         * @param sampleCount The total count of samples in a buffer.
         * - For a buffer `[0x03, 0x01, 0x03, 0x01]` the sample count is `4`.
         * - The channel count is `2` and the sample count per channel is `2`.
         * @param sampleRate The sample rate `[Hz]` of the read samples.
         * @param channelCount The count of channels in the read samples.
         *
         * @return The duration of the given values in nanoseconds.
         */
        fun calculateDurationInNanos(sampleCount: Int, sampleRate: Int, channelCount: Int): Long =
            ((sampleCount * 1E6 / (sampleRate * channelCount)).roundToLong() * 1000)

        /**
         * Uses the whole array length. Durations are rounded to whole microseconds before scaling
         * to nanoseconds. Example: 2048 values at 44100 Hz stereo give 23219.95 µs, rounded to
         * 23220 µs, which is 23_220_000 ns.
         */
        public fun getBufferDurationInNanos(buffer: ShortArray, sampleRate: Int, channelCount: Int): Long =
            calculateDurationInNanos(buffer.size, sampleRate, channelCount)
    }
}
