package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

/**
 * A decoder of a media track: raw samples as read from the container, decoded data and the decoded format.
 */
interface MediaDecoder {
    fun createSampleBuffer(): ByteBuffer

    fun pullNextRawData(onFrameReached: (bufferInfo: MediaCodec.BufferInfo, rawData: ByteArray) -> Unit): Boolean

    fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo)

    fun streamingFormat(): MediaFormat

    fun release()
}
