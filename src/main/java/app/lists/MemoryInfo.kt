package app.lists

object MemoryInfo {
    /**
     * The bytes the heap can still grow by: its limit less what is in use.
     */
    @JvmStatic
    fun getAvailable(): Long {
        val runtime = Runtime.getRuntime()
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())
    }
}
