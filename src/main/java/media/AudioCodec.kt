package media

import android.media.MediaCodec
import android.media.MediaFormat

/**
 * An audio codec fed through input buffers ([native] is the wrapped [MediaCodec]).
 */
class AudioCodec(val native: MediaCodec) {

    /**
     * The format the codec was configured with (sample rate, channel count, ...).
     */
    fun getFormat(): MediaFormat = native.inputFormat

    fun start() = native.start()

    fun stop() = native.stop()

    fun release() = native.release()

    fun dequeueInputBuffer(timeoutUs: Long): Int = native.dequeueInputBuffer(timeoutUs)

    fun queueInputBuffer(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) =
        native.queueInputBuffer(index, offset, size, presentationTimeUs, flags)

    fun dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long): Int =
        native.dequeueOutputBuffer(info, timeoutUs)

    fun releaseOutputBuffer(index: Int, render: Boolean) = native.releaseOutputBuffer(index, render)

    /**
     * Ends the input: queues an empty buffer flagged as the end of the stream, waiting up to
     * 500 ms for a free input buffer.
     */
    fun signalEndOfStream() {
        val index = native.dequeueInputBuffer(500_000L)
        if (index >= 0) {
            native.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        }
    }
}
