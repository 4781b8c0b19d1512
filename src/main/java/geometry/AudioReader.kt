package geometry

/**
 * Reads PCM samples of an audio source; [release] frees what the reader holds.
 */
interface AudioReader {
    fun release()
}
