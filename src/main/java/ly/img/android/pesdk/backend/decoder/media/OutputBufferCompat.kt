package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import java.nio.ByteBuffer
import media.AudioCodec

/**
 * The output buffers of a started [MediaCodec], by index.
 */
class OutputBufferCompat(private val codec: MediaCodec) {
    constructor(codec: AudioCodec) : this(codec.native)

    operator fun get(index: Int): ByteBuffer? = codec.getOutputBuffer(index)
}
