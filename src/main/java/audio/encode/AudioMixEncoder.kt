/*
 * Encodes mixed audio into a muxer track: a decoder thread reads PCM from the current video part's
 * audio source, optionally mixes in an overlay track, and queues it into the codec, while an
 * encoder thread drains the encoded output into the muxer. Both threads run on loops that start()
 * launches after starting the codec. seekTo moves the target position and wakes the decoder, which
 * fills input until its decode position catches up and then holds. The decoder thread reads
 * encoderDone, which the encoder thread sets. cancel and finishInput stop the threads, and
 * finishInput also releases the codec and the readers.
 */
package audio.encode

import android.media.AudioFormat
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import composition.Part
import extensions.ArrayUtils
import extensions.MediaFormatUtils
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ResettableValue
import ly.img.android.pesdk.utils.WaitFlag
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.ValueCache
import ly.img.android.pesdk.utils.TimeUtils
import ly.img.android.pesdk.utils.CachedAudioReader
import media.AudioCodec
import audio.AudioMixer

class AudioMixEncoder(
    stateHandler: StateHandler,
    private val muxer: Muxer,
    private val codec: AudioCodec,
    private val startOffset: Long,
    private val endTime: Long,
) : AudioEncoder {
    /**
     * Fallbacks for when the codec format lacks a key; these are read only while a new instance is
     * built, so changes affect later instances only.
     */
    companion object {
        @JvmField var defaultSampleRate = 44_100
        @JvmField var defaultChannelCount = 2
        @JvmField var defaultChannelMask = AudioFormat.CHANNEL_OUT_STEREO
    }

    private var encoderDone = false
    private var inputFinished = false
    /**
     * Absolute position of the next sample to queue, starting at startOffset and moved forward
     * after each queued buffer.
     */
    private var decodePositionNs: Long
    private val stateManager = stateHandler

    private var videoSettings: VideoCompositionSettings = stateManager.getStateModel(VideoCompositionSettings::class.java)

    private var trimSettings: TrimSettings = stateManager.getStateModel(TrimSettings::class.java)
    private var overlaySettings: AudioOverlaySettings = stateManager.getStateModel(AudioOverlaySettings::class.java)
    private var format: MediaFormat = codec.getFormat()
    private var outputTrackIndex = -1
    private var bufferInfo = MediaCodec.BufferInfo()

    private var sampleRate =
        MediaFormatUtils.getInt(format, MediaFormat.KEY_SAMPLE_RATE, defaultSampleRate)
    private var channelCount =
        MediaFormatUtils.getInt(format, MediaFormat.KEY_CHANNEL_COUNT, defaultChannelCount)
    private val channelMask =
        MediaFormatUtils.getInt(format, MediaFormat.KEY_CHANNEL_MASK, defaultChannelMask)


    @Volatile private var cancelled = false
    @Volatile private var loopStopped = false
    private var flushed = false

    /**
     * getMinBufferSize returns bytes, so halving gives a count of 16-bit samples, e.g. 7104 bytes
     * give 3552 shorts.
     */
    private var sampleBuffer =
        ShortArray(AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT) / 2)
    private var overlaySampleBuffer =
        ShortArray(AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT) / 2)

    private val outputBuffers = OutputBufferCompat(codec)

    private val inputBuffers: InputBufferCompat by lazy { InputBufferCompat(codec) }


    private var lastOutputTimeNs: Long = -1
    private val lock = ReentrantLock()

    private val decoder = ResettableValue {
        // Queues buffers while queueSamples reports progress; once it stops, the same check is
        // repeated under the lock before holding, so the thread either stops after a cancel or
        // waits for seekTo to wake it.
        LoopThread("Decoder " + System.nanoTime()) { loop ->
            while (loop.enabled && !loopStopped) {
                if (!queueSamples(seekPositionNs, false)) {
                    // Check again under the lock so that a seek or cancel is not missed before waiting.
                    lock.withLock {
                        if (!queueSamples(seekPositionNs, false)) {
                            if (cancelled) loopStopped = true
                            else loop.hold()
                        }
                    }
                }
            }
        }
    }

    private val encoder = ResettableValue {
        // The encoder thread only drains output, so it runs apart from input pacing.
        LoopThread("Encoder " + System.nanoTime()) { loop ->
            drainOutput(loop)
        }
    }

    private var seekPositionNs = 0L

    /**
     * Decoding begins at startOffset, so queued timestamps start near zero after startOffset is
     * subtracted.
     */
    init {
        muxer.attach(this)
        decodePositionNs = startOffset
    }

    private val overlaySourceCache = ValueCache<CachedAudioReader> {
        it.release()
    }

    /**
     * Built once from the overlay settings; it is null when no overlay source is set, and then no
     * mixing happens.
     */
    private val overlaySource = overlaySettings.audioOverlay?.audioSource?.let {
        CachedAudioReader(it)
    }

    /**
     * Queues at most one input buffer. It returns true only if decodePositionNs was behind
     * positionNs + startOffset on entry, e.g. with startOffset 2 s, seek 5 s and decode position 6
     * s the target is 7 s, so a buffer is queued and true is returned.
     */
    private fun queueSamples(positionNs: Long, finalPass: Boolean): Boolean {
        if (encoderDone) return false
        val time = positionNs + startOffset
        val decodePosition = decodePositionNs

        if (time < decodePosition)
            return false

        // Without a part at the decode position nothing can be read, and the decoder thread treats
        // the false result as no progress.
        val segment = getVideoSegment(decodePosition) ?: return false

        val audioSource = getOverlayAudioSource(segment.audioSource)
        val overlayAudioSource = overlaySource

        var movedWithinVideoPart = false
        try {
            // Waits up to 500 ms (the timeout is in microseconds) for a free input buffer; a
            // negative index skips queuing, yet the result may still be true.
            val inputIndex = codec.dequeueInputBuffer(500_000L)
            if (inputIndex >= 0) {
                // The byte order is set before taking the short view so that samples are written
                // in the PCM order the sources use.
                val inputBuffer = inputBuffers[inputIndex]?.order(AudioSource.PCM_BYTE_ORDER)
                val inputBuffer2 = inputBuffer?.asShortBuffer()
                val bufferCapacity = inputBuffer2?.run {
                    clear()
                    capacity()
                } ?: 0


                if (inputBuffer2 != null) {
                    val tempTime = segment.toLocalTime(decodePosition)
                    // The working array must match the input buffer's capacity in shorts, so put()
                    // fills the buffer exactly; a mismatch gets an array from
                    // ArrayUtils.getOrCreate.
                    val buffer = sampleBuffer.takeIf { it.size == bufferCapacity }
                        ?: ArrayUtils.getOrCreate(ShortArray(bufferCapacity), this::sampleBuffer)

                    val wantedCount: Long

                    var bufferCopy: ShortArray? = null
                    if (overlayAudioSource != null) {
                        bufferCopy = overlaySampleBuffer.takeIf { it.size == bufferCapacity }
                            ?: ArrayUtils.getOrCreate(ShortArray(bufferCapacity), this::overlaySampleBuffer)


                        // The overlay follows the trimmed timeline: with a clamped start of 1 s,
                        // decode position 3 s and an overlay start of 0.5 s, overlay samples are
                        // read from 2.5 s.
                        val timeInSource = decodePosition - trimSettings.clampedStartTime
                        overlayAudioSource.readSamples(
                            bufferCopy,
                            overlaySettings.startInNanoseconds + timeInSource,
                            sampleRate,
                            channelCount
                        )
                    }

                    wantedCount = audioSource.readSamples(
                        buffer,
                        tempTime,
                        sampleRate,
                        channelCount
                    )

                    bufferCopy?.let {
                        // Mixes the overlay samples into buffer at the overlay level, so buffer
                        // holds the final samples before they are copied.
                        AudioMixer.mix(buffer, it, overlaySettings.audioLevel)
                    }
                    inputBuffer2.put(buffer).position(0)

                    // The part's result becomes the next absolute decode position.
                    val nextPosition = segment.toGlobalTime(wantedCount)

                    codec.queueInputBuffer(
                        inputIndex,
                        0,
                        sampleBuffer.size * 2,
                        TimeUtils.convert(
                            decodePosition - startOffset,
                            TimeUnit.NANOSECONDS,
                            TimeUnit.MICROSECONDS
                        ),
                        if (nextPosition < endTime && nextPosition >= 0) 0 else MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    )

                    decodePositionNs = nextPosition
                }
            }
        } catch (exception: Exception) {
            // Errors are only printed, so after one the decode position keeps its old value and
            // the same range is tried again on the next call.
            exception.printStackTrace()
        }

        // The result is true only when the position read on entry was below the requested absolute
        // time, even if no buffer was queued.
        if (decodePosition < time)
            movedWithinVideoPart = true

        // On a final pass with no progress, the codec is told that input has ended instead of
        // queuing more.
        if (finalPass && !movedWithinVideoPart) {
            flushed = true
            codec.signalEndOfStream()
        }
        return movedWithinVideoPart
    }

    private fun drainOutput(loop: WaitFlag) {
        while (loop.enabled && !encoderDone) {
            // Once the track is added, output must wait until the muxer has started.
            if (!muxer.isStarted() && outputTrackIndex != -1) {
                Thread.sleep(1L)
                continue
            }
            val outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0L)
            when {
                outputIndex >= 0 -> {
                    val outputBuffer = outputBuffers[outputIndex]
                        ?: throw RuntimeException("EncoderOutputBuffer $outputIndex was null.")
                    val info = bufferInfo
                    // Converts the microsecond timestamp to nanoseconds and adds 999 to cover the
                    // whole microsecond, e.g. 1500 µs becomes 1500999 ns.
                    lastOutputTimeNs = info.presentationTimeUs * 1000L + 999L
                    // Codec-config buffers and empty buffers go to no track; they are only
                    // released.
                    if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size != 0) {
                        outputBuffer.position(info.offset)
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
                        muxer.writeSampleData(outputTrackIndex, outputBuffer, bufferInfo)
                    }
                    codec.releaseOutputBuffer(outputIndex, false)
                    // The end-of-stream flag ends this loop and makes isDone() true, and
                    // queueSamples returns false at once afterwards.
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        encoderDone = true
                    }
                }
                outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    // After finishInput, an empty output queue ends the drain loop.
                    if (inputFinished) {
                        loop.enabled = false
                    }
                }
                outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                }
                outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    // The track is added when the codec reports its real output format; until then
                    // outputTrackIndex is -1 and no sample data can be written.
                    outputTrackIndex = muxer.addTrack(codec.native.outputFormat)
                }
                else -> Log.w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $outputIndex")
            }
        }
    }

    private fun getVideoSegment(positionNs: Long): Part? {
        return videoSettings.getPart(positionNs)
    }


    /**
     * Returns a reader for the given source and reuses it across calls. For parts with sources A,
     * A, B, the reader for A serves both A calls, then is released and replaced by one for B.
     */
    private fun getOverlayAudioSource(audioSource: AudioSource): CachedAudioReader {
        val cache = overlaySourceCache
        val cachedReader = cache.cachedValue
        cache.checker.isValid = if (cachedReader == null) false else cachedReader.source == audioSource
        val check = cache.checker
        val owner = check.cache
        var reader = owner.cachedValue
        // A cached reader of another audio source is released and replaced.
        if (reader == null || !check.isValid) {
            if (reader != null) {
                owner.onRelease.invoke(reader)
            }
            reader = CachedAudioReader(audioSource)
            check.cache.cachedValue = reader
        }
        return reader
    }

    /**
     * Stops the codec before releasing it, then frees the cached part reader and the overlay
     * reader.
     */
    private fun releaseCodecs() {
        codec.stop()
        codec.release()

        overlaySourceCache.releaseValue()
        overlaySource?.release()
    }

    fun seekTo(positionNs: Long) {
        // Taking the lock pairs with the decoder's locked recheck, so the new target is seen
        // before that thread holds.
        lock.withLock {
            seekPositionNs = positionNs
            decoder.valueOrNull()?.wake()
        }
    }

    fun cancel() {
        lock.withLock {
            // The decoder thread reads this flag under the same lock and stops instead of holding.
            cancelled = true
        }
        decoder.reset { it.setRunning(false) }
        // End of stream is signalled only if neither the encoder has finished nor queueSamples has
        // flushed, so it is not sent twice.
        if (! encoderDone && !flushed) {
            try {
                codec.signalEndOfStream()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }


    fun start() {
        // The codec is started first because both threads dequeue buffers from it at once.
        codec.start()
        decoder.value.start()
        encoder.value.start()
    }

    /**
     * True once the encoder gave out the end of the stream.
     */
    fun isDone(): Boolean = encoderDone

    fun finishInput()  {
        // Does nothing unless the encoder thread has been created; otherwise it marks input as
        // finished, stops that thread and releases the codec and readers.
        if (encoder.hasValue()) {
            inputFinished = true
            encoder.reset {
                it.setRunning(false)
                releaseCodecs()
            }
        }
    }
}
