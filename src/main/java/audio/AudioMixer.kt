package audio

/**
 * Mixes an overlay's 16-bit PCM samples into a main buffer.
 */
object AudioMixer {

    /**
     * Mixes [overlay] into [buffer] in place. [level] runs from -1 (only [buffer]) over 0 (both at
     * full volume) to 1 (only [overlay]); sums beyond the 16-bit range are clipped.
     */
    @JvmStatic
    fun mix(buffer: ShortArray, overlay: ShortArray, level: Float) {
        val bufferGain = (1f - level).coerceAtMost(1f)
        val overlayGain = (1f + level).coerceAtMost(1f)
        for (i in 0 until minOf(buffer.size, overlay.size)) {
            val sample = buffer[i] * bufferGain + overlay[i] * overlayGain
            buffer[i] = sample.coerceIn(Short.MIN_VALUE.toFloat(), Short.MAX_VALUE.toFloat()).toInt().toShort()
        }
    }
}
