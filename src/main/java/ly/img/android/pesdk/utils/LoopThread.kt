package ly.img.android.pesdk.utils

/**
 * A named thread that runs [loop] with its [WaitFlag]; the loop runs while the flag is enabled.
 */
class LoopThread(name: String, private val loop: (WaitFlag) -> Unit) : Thread(name) {
    private val flag = WaitFlag()

    override fun run() = loop(flag)

    /**
     * Lets the loop go on, or ends it (and wakes it if it waits).
     */
    fun setRunning(running: Boolean) {
        flag.enabled = running
        if (!running) flag.release()
    }

    /**
     * Wakes the loop if it waits (releases its flag).
     */
    fun wake() = flag.release()
}
