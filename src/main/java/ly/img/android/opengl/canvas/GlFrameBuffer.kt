package ly.img.android.opengl.canvas

import java.util.WeakHashMap

/**
 * Base of every object that holds resources of the GL context: programs, shapes, textures and the
 * render operations. When the context ends, [onRelease] runs on each live object; when a context is
 * made again after that, [onRebound] runs, and the objects set themselves up on their next use.
 */
abstract class GlFrameBuffer {

    init {
        synchronized(liveObjects) {
            liveObjects[this] = true
        }
    }

    /**
     * The GL context was made anew; resources made in the old one are gone.
     */
    protected open fun onRebound() {}

    /**
     * Frees the GL resources of this object. Runs on the GL thread.
     */
    protected abstract fun onRelease()

    /**
     * Frees the GL resources of this object now. Call it on the GL thread.
     */
    fun releaseGlContext() {
        onRelease()
    }

    companion object {
        private val liveObjects = WeakHashMap<GlFrameBuffer, Boolean>()

        private fun liveObjects(): List<GlFrameBuffer> = synchronized(liveObjects) { liveObjects.keys.toList() }

        /**
         * Called by the GL thread when it made a context after an earlier one ended.
         */
        @JvmStatic
        fun reboundAll() {
            liveObjects().forEach { it.onRebound() }
        }

        /**
         * Called by the GL thread before its context ends.
         */
        @JvmStatic
        fun releaseAll() {
            liveObjects().forEach { it.onRelease() }
        }
    }
}
