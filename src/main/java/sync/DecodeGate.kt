package sync

/**
 * A gate a worker thread waits at: [await] returns at once while the gate is enabled and blocks
 * while it is not.
 */
class DecodeGate(@Volatile private var enabled: Boolean) {
    private val lock = Object()

    fun setEnabled(enabled: Boolean) = synchronized(lock) {
        this.enabled = enabled
        lock.notifyAll()
    }

    fun await() = synchronized(lock) {
        while (!enabled) {
            lock.wait()
        }
    }
}
