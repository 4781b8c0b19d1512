package geometry

/**
 * Something that holds resources until [release] is called; [close] releases it too.
 */
interface Releasable {
    fun release()

    fun close() = release()
}
