package ly.img.android.pesdk.backend.decoder

/**
 * How far a decoder got with a source: its container, its codec and its decoding.
 */
enum class DecoderSupportStatus {
    UNKNOWN,
    CONTAINER_SUPPORTED,
    CONTAINER_UNSUPPORTED,
    CODEC_SUPPORTED,
    CODEC_UNSUPPORTED,
    DECODING_SUPPORTED,
    DECODING_UNSUPPORTED,
    DECODING_CRASHED
}
