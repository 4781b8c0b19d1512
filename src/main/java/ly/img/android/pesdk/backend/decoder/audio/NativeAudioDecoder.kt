/*
 * Decodes one audio track of an AudioSource into PCM using a MediaExtractor that feeds a
 * MediaCodec. The codec is held in decoderReference, built by initDecoder, and stopped and
 * released when that reference is reset. Each pull queues at most one extractor sample into the
 * codec, then dequeues at most one output buffer. A dequeued buffer is either passed to a callback
 * as bytes or shorts or dropped, and the timing fields are updated when it is passed on. seekTo
 * moves the extractor and flushes the codec, and streamingFormat decodes until the codec reports
 * its output format and then seeks back to 0. release must be called; finalize only logs when it
 * was not.
 */
package ly.img.android.pesdk.backend.decoder.audio

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import geometry.Releasable
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.DecoderSupportStatus
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.utils.CachedAudioReader
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ResettableValue
import ly.img.android.pesdk.utils.TimeUtils
import java.nio.ByteBuffer
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Internal class for decoding the audio of the given audio source using Androids native [MediaCodec] class
 */
internal open class NativeAudioDecoder(var source: AudioSource) : MediaDecoder, Releasable {
    /**
     * Starts as the source's format and is replaced when the codec reports its output format, so
     * sampleRate, channelCount and bufferSize reflect the decoded stream after that.
     */
    private var currentFormat: AudioSource.FormatInfo
    private var extractor: MediaExtractor
    private var bufferInfo = MediaCodec.BufferInfo()
    private var decoderInputBuffers: InputBufferCompat? = null
    private var decoderOutputBuffers: OutputBufferCompat? = null
    /**
     * Cleared once the end-of-stream input buffer is queued; initDecoder and seekTo set it again.
     */
    private var inputAvailable = true;
    /**
     * Cleared when an output buffer carries the end-of-stream flag; only seekTo sets it again.
     */
    private var outputAvailable = true

    private var isReleased = false

    /**
     * Nano time point when last data was taken.
     */
    private var lastTakenTakeTime = 0L

    /**
     * Presentation time in NanoSec of the last taken buffer (@see [MediaCodec.BufferInfo])
     * This is the *start point* of the last taken buffer.
     */
    var lastTakenPresentationTimeInNano = -1L
        private set

    /**
     * Estimated time point in nanos at witch a new frame must be pulled
     */
    var nextPullTimeInNano = -1L
        private set

    /**
     * Becomes true as soon as the [MediaCodec] decoder reported its output format.
     */
    @Volatile
    var streamFormatAvailable = false

    /**
     * Tells if the streaming format was already received.
     */
    private var streamingFormatReceived = false

    /**
     * Owns the codec; its reset lambda ignores exceptions from stop and release, so tearing down a
     * failed codec cannot throw.
     */
    private val decoderReference: ResettableValue<MediaCodec>

    /**
     * Maps raw extractor sample times in microseconds to the times actually queued to the codec;
     * seeded with 0 to 0.
     */
    private val actuallySampleTimes: TreeMap<Long, Long>
    /**
     * Count of 16-bit values, across all channels, in the last buffer delivered as shorts; -1
     * until then, which makes getSampleTime skip its adjustment.
     */
    private var bufferSampleCount = -1

    var bufferSize: Int

    var supportStatus: DecoderSupportStatus

    init {
        // Both failures surface as InvalidAudioSource, so construction never yields a decoder
        // without an extractor and a format.
        extractor = source.createMediaExtractor() ?: throw InvalidAudioSource()
        currentFormat = this@NativeAudioDecoder.source.fetchFormatInfo() ?: throw InvalidAudioSource()

        decoderReference = ResettableValue(null, { mediaCodec ->
            try {
                mediaCodec.stop()
            } catch (ignore: Exception) {
            }
            try {
                mediaCodec.release()
            } catch (ignore: Exception) {
            }
        }, ::initDecoder)

        // Only the container check is known here; getDecoder and pullNextRawData raise or lower
        // the status later.
        supportStatus =
            if (source.isValidMediaFile()) DecoderSupportStatus.CONTAINER_SUPPORTED
            else DecoderSupportStatus.CONTAINER_UNSUPPORTED

        actuallySampleTimes = TreeMap<Long, Long>()
        actuallySampleTimes[0] = 0
        bufferSampleCount = -1
        bufferSize = currentFormat.bufferSize
        nextPullTimeInNano = -1L
        lastTakenPresentationTimeInNano = -1L
    }


    /**
     * Integer division gives whole seconds, e.g. 4096 values at 44100 Hz stereo is 4096 / 88200 =
     * 0; any buffer shorter than a second, or the initial -1, yields 0.
     */
    fun getSampleDuration(): Int {
        return bufferSampleCount / (currentFormat.sampleRate * currentFormat.channelCount)
    }

    /**
     * Find an exact seek time matching entry
     *
     * @param presentationTime the estimatedRequestedExtractionTime from sample time
     * @return the exact sample time point
     */
    fun remapSeekTime(presentationTime: Long): Long {
        // Uses the exact mapped time if this time was recorded, otherwise steps back by
        // getSampleDuration.
        return actuallySampleTimes[presentationTime] ?: presentationTime - getSampleDuration()
    }

    override fun close() {
        super<Releasable>.close()
    }

    /**
     * The minimum buffer size needed to pull a new sample from the decoder.
     * You may use a larger buffer
     *
     * @return the bytes a sequence of frames needs
     * */
    override fun createSampleBuffer(): ByteBuffer {
        return ByteBuffer.allocate(currentFormat.bufferSize)
    }

    protected fun finalize() {
        if (!isReleased)
            Log.e(
                javaClass.simpleName,
                "Leak of resource. You need to call release()"
            )
    }

    val format: AudioSource.FormatInfo get() {
        return currentFormat
    }


    /**
     * Extrapolates from the last delivery: a buffer presented at 2,000,000,000 ns and taken 50 ms
     * ago gives 2,050,000,000 ns.
     */
    fun getPlaybackPositionInNano(): Long {
        return if (lastTakenTakeTime > 0) {
            System.nanoTime() - lastTakenTakeTime + lastTakenPresentationTimeInNano
        } else {
            lastTakenPresentationTimeInNano
        }
    }

    /**
     * Returns the sample time of the current extractor sample, mapped onto the times of the
     * already decoded buffers.
     *
     * @return real generated sample time.
     */
    fun getSampleTime(): Long {
        val sampleTimeUs = extractor.sampleTime
        // Negative means the extractor has no current sample, which is passed through unchanged.
        if (sampleTimeUs < 0) return sampleTimeUs
        var timeOfFrame = sampleTimeUs

        val sampleTime: Long? = actuallySampleTimes[timeOfFrame]
        if (sampleTime != null) return sampleTime

        if (bufferSampleCount <= 0) return timeOfFrame

        // Holds the value count times 1,000,000, so dividing by the rate times the channels gives
        // the buffer length in microseconds, e.g. 4096 values at 88200 gives 46439.
        val bufferDurationUs = TimeUtils.convert(bufferSampleCount, TimeUnit.SECONDS, TimeUnit.MICROSECONDS)

        val sampleDuration = bufferDurationUs / (currentFormat.sampleRate * currentFormat.channelCount)

        val lowerEntry = actuallySampleTimes.lowerEntry(timeOfFrame)
        // Keeps times contiguous: with a lower entry 0 to 0, length 46439 and a frame at 46440,
        // the gap is 1, so the start becomes 0 + 46439 instead of the raw 46440.
        val startTime = if (lowerEntry != null && abs((lowerEntry.key + sampleDuration) - timeOfFrame) <= sampleDuration) {
            lowerEntry.value + sampleDuration
        } else {
            timeOfFrame
        }

        timeOfFrame = MathUtils.wrapSampleTime(
            startTime,
            bufferDurationUs,
            currentFormat.sampleRate * currentFormat.channelCount
        )

        // Caching makes repeated calls at the same extractor position return the same value, as
        // seekTo's two calls need.
        actuallySampleTimes[sampleTimeUs] = timeOfFrame
        return timeOfFrame
    }

    /**
     * On any failure the half-built codec is released, the status becomes CODEC_UNSUPPORTED and
     * the exception is rethrown.
     */
    private fun getDecoder(): MediaCodec {
        var decoder: MediaCodec? = null
        try {
            decoder = MediaCodec.createDecoderByType(currentFormat.mimeType)
            decoder.configure(currentFormat.native, null, null, 0)
            supportStatus = DecoderSupportStatus.CODEC_SUPPORTED
            return decoder
        } catch (e: Exception) {
            try {
                decoder?.release()
            } catch (ignore: Exception) {
            }
            supportStatus = DecoderSupportStatus.CODEC_UNSUPPORTED
            throw e
        }
    }

    /**
     * Serves as decoderReference's factory; the buffer wrappers must be created after start, and
     * input is re-enabled for the new codec.
     */
    private fun initDecoder(): MediaCodec {
        val decoder = getDecoder()
        decoder.start()
        decoderInputBuffers = InputBufferCompat(decoder)
        decoderOutputBuffers = OutputBufferCompat(decoder)
        inputAvailable = true
        return decoder
    }

    /**
     * Does one decode step. Returns false once output has ended or a delivered buffer carried
     * end-of-stream; timeouts and format events still return true.
     */
    fun pullNextRawData(
        minTimeUs: Long = -1L,
        maxTimeUs: Long = -1L,
        target: Any? = null,
        asBytes: Boolean,
        onFrameReached: (bufferInfo: MediaCodec.BufferInfo, rawData: Any) -> Unit
    ): Boolean {
        val decoder = this.decoderReference.value

        // After the end-of-stream buffer only a seek brings more output.
        if (!outputAvailable) return false

        try {
            if (inputAvailable) {
                val inputState = queueInput(decoder)
                inputAvailable = inputState != INPUT_END
            }

            // Output is drained on every call, also after input ended, so the codec's remaining
            // buffers are delivered. Timeouts and events return true so the caller keeps pulling.
            return drainOutput(minTimeUs, maxTimeUs, decoder, target, asBytes, onFrameReached)
        } catch (e: Exception) {
            // A decoder already decoding, or already crashed, is marked crashed; one that never
            // decoded is marked unsupported.
            supportStatus = if (supportStatus == DecoderSupportStatus.DECODING_SUPPORTED
                || supportStatus == DecoderSupportStatus.DECODING_CRASHED
            ) {
                DecoderSupportStatus.DECODING_CRASHED
            } else {
                DecoderSupportStatus.DECODING_UNSUPPORTED
            }
            throw e
        }
    }

    /**
     * A negative minTimeUs or a maxTimeUs of at most 0 disables that bound; empty or out-of-range
     * buffers are released without reaching the callback.
     */
    private inline fun drainOutput(
        minTimeUs: Long = -1L,
        maxTimeUs: Long = -1L,
        decoder: MediaCodec,
        target: Any?,
        asBytes: Boolean = false,
        onFrameReached: (bufferInfo: MediaCodec.BufferInfo, rawData: Any) -> Unit
    ): Boolean {
        val outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, DECODER_TIMEOUT)

        if (outputBufferIndex >= 0) {
            // We have a decoded buffer
            outputAvailable = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0

            val sizeEnough = bufferInfo.size != 0
            val isInMin = minTimeUs < 0 || bufferInfo.presentationTimeUs >= minTimeUs
            val isInMax = maxTimeUs <= 0 || bufferInfo.presentationTimeUs <= maxTimeUs

            if (sizeEnough && isInMin && isInMax) {
                val outputBuffer = decoderOutputBuffers?.get(outputBufferIndex)
                    ?: return false

                // Starting at the buffer's offset makes the byte copy or short view begin at the
                // decoded data.
                outputBuffer.position(bufferInfo.offset)
                val buffer: Any = if (asBytes) {
                    // The target array is reused only when its length matches exactly; otherwise a
                    // new array of the buffer's size is handed out.
                    bufferSize = bufferInfo.size
                    val bytes = (target as? ByteArray)
                        ?.takeIf { it.size == bufferInfo.size }
                        ?: ByteArray(bufferInfo.size)

                    outputBuffer.get(bytes)
                    bytes
                } else {
                    // Two bytes per 16-bit sample; only this path updates bufferSampleCount.
                    bufferSampleCount = bufferInfo.size / 2
                    val shorts = (target as? ShortArray)
                        ?.takeIf { it.size == bufferInfo.size / 2 }
                        ?: ShortArray(bufferInfo.size / 2)

                    outputBuffer
                        .order(AudioSource.PCM_BYTE_ORDER)
                        .asShortBuffer()
                        .get(shorts)
                    shorts
                }
                // The buffer is reset before being returned to the codec, which reuses it.
                outputBuffer.clear()

                decoder.releaseOutputBuffer(outputBufferIndex, false)
                // The start time in nanoseconds plus the duration
                // CachedAudioReader.calculateDurationInNanos gives for (offset + size) / 2 values,
                // e.g. (0 + 8192) / 2 = 4096.
                nextPullTimeInNano = TimeUtils.convert(bufferInfo.presentationTimeUs, TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS) + CachedAudioReader.calculateDurationInNanos((bufferInfo.offset + bufferInfo.size) / 2, currentFormat.sampleRate, currentFormat.channelCount)
                lastTakenTakeTime = System.nanoTime()
                lastTakenPresentationTimeInNano = TimeUtils.convert(bufferInfo.presentationTimeUs, TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)

                // The callback runs after the codec buffer is released, so it only sees the copied
                // array.
                onFrameReached(bufferInfo, buffer)
                return (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 && isInMax

            } else {
                decoder.releaseOutputBuffer(outputBufferIndex, false)
                return (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0
            }

        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // Subsequent data will conform to new format.
            streamFormatAvailable = true
            // Keeps the track index of the previous format; setting streamFormatAvailable ends
            // streamingFormat's probing loop.
            currentFormat = AudioSource.parseFormatInfo(decoder.getOutputFormat(), currentFormat.trackIndex)
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Log.d(javaClass.simpleName, "INFO_OUTPUT_BUFFERS_CHANGED")
        } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            //no output available yet
            Log.d(javaClass.simpleName, "dequeueOutputBuffer timed out!")
        }
        return true
    }

    /**
     * Byte variant with no time bounds and no reusable target.
     */
    override fun pullNextRawData(onFrameReached: (bufferInfo: MediaCodec.BufferInfo, rawData: ByteArray) -> Unit): Boolean =
        pullNextRawData(asBytes = true) { info, rawData -> onFrameReached(info, rawData as ByteArray) }


    /**
     * Reads an encoded sample straight from the extractor, bypassing the codec; it shares the
     * extractor, so it also moves the position the decode path reads from.
     */
    override fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        val sampleSize = extractor.readSampleData(buffer, 0)
        info.size = Math.max(sampleSize, 0)
        info.flags = extractor.sampleFlags
        // With no sample left, the size becomes 0 and the end-of-stream flag is added.
        if (sampleSize < 0) info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
        info.presentationTimeUs = extractor.sampleTime
        info.offset = 0

        extractor.advance()
    }

    override fun release() {
        // A second call does nothing, and setting isReleased also silences finalize.
        if (!isReleased) {
            isReleased = true
            decoderReference.reset()
            extractor.release()
        }
    }

    /**
     * Short variant; a target of matching length is filled instead of allocating.
     */
    fun pullNextShortData(minTimeUs: Long = -1L, maxTimeUs: Long = -1, target: ShortArray? = null, onFrameReached: (bufferInfo: MediaCodec.BufferInfo, rawData: ShortArray) -> Unit): Boolean {
        return pullNextRawData(minTimeUs, maxTimeUs, target, false) { info, rawData -> onFrameReached(info, rawData as ShortArray) }
    }

    /**
     * Returns INPUT_TAKEN, INPUT_END, INPUT_EVENT or INPUT_TIMEOUT; only INPUT_END stops further
     * input.
     */
    private fun queueInput(decoder: MediaCodec): Int {
        // Read data from extractor to input buffer.
        val sampleIndex = decoder.dequeueInputBuffer(DECODER_TIMEOUT)

        if (sampleIndex >= 0) {
            val inputBuffer = decoderInputBuffers?.get(sampleIndex)
                ?: return INPUT_TIMEOUT
            val sampleSize = extractor.readSampleData(inputBuffer, 0)
            if (sampleSize >= 0) {
                // Passes the adjusted time from getSampleTime, read before advance moves the
                // extractor on.
                decoder.queueInputBuffer(sampleIndex, 0, sampleSize, getSampleTime(), 0)
                extractor.advance()
                return INPUT_TAKEN
            } else {
                // An empty buffer flagged end-of-stream tells the codec to emit its remaining
                // output.
                decoder.queueInputBuffer(sampleIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                return INPUT_END
            }
        } else if (sampleIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return INPUT_EVENT
        }
        return INPUT_TIMEOUT
    }

    /**
     * mode is passed to MediaExtractor.seekTo, where 0 seeks to the previous sync sample.
     */
    fun seekTo(presentationTime: Long, mode: Int = 0) {
        extractor.seekTo(presentationTime, mode)
        val actuallySampleTime = getSampleTime()
        nextPullTimeInNano = TimeUtils.convert(actuallySampleTime, TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)
        lastTakenPresentationTimeInNano = TimeUtils.convert(getSampleTime(), TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)
        lastTakenTakeTime = -1L

        try {
            // Flushes the codec if the reference holds one, dropping buffers queued before the
            // seek; errors here are ignored.
            decoderReference.valueOrNull()?.flush()
        } catch (ignore: Exception) {
        }
        // Both flags are re-enabled so decoding resumes from the new position.
        inputAvailable = true
        outputAvailable = true
    }

    /**
     * To get a valid decode format we need to start a decoder and wait for at least one buffer,
     * that returns the format before the real output decoding.
     *
     * @return the streaming format provided by the native AudioCodec.
     */
    override fun streamingFormat(): MediaFormat {
        // Runs only once: up to 30 pulls, each able to wait up to two DECODER_TIMEOUT periods, and
        // the buffers decoded meanwhile are discarded by rewinding to 0. If no format arrives, the
        // source's format is returned.
        if (!streamingFormatReceived) {
            for (count in 30 downTo 1) {
                if (streamFormatAvailable) break
                pullNextRawData { _, _ -> }
            }
            seekTo(0, 0)
            streamingFormatReceived = true
        }
        return currentFormat.native
    }

    class InvalidAudioSource : IllegalAccessException("Not a valid audio source")

    private enum class SOURCE_TYPE {
        RESOURCE, ASSET, URI, NONE
    }

    companion object {
        /**
         * Microseconds, as MediaCodec's dequeue calls expect, so 10000 is 10 ms; it is a var, so
         * it can be changed at runtime.
         */
        var DECODER_TIMEOUT = 10000L
        const val INPUT_END = 0
        const val INPUT_TAKEN = 1
        const val INPUT_EVENT = 2
        const val INPUT_TIMEOUT = 3
    }
}
