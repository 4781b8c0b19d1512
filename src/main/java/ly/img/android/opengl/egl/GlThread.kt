package ly.img.android.opengl.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.util.Log
import ly.img.android.opengl.canvas.GlFrameBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The thread that owns the EGL context. Everything that touches GL runs on it, queued through
 * [queueEvent]. Views hand it their window surfaces; without one, a small pbuffer surface is current.
 */
class GlThread : Thread("GlThread") {
    init {
        isDaemon = true
    }

    private val events = LinkedBlockingQueue<Runnable>()

    @Volatile
    private var running = true

    // Nullable: the EGL14.EGL_NO_* constants are null where no EGL runs (Robolectric).
    private var display: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    private var config: EGLConfig? = null
    private var context: EGLContext? = EGL14.EGL_NO_CONTEXT
    private var pbufferSurface: EGLSurface? = EGL14.EGL_NO_SURFACE

    fun queueEvent(event: Runnable) {
        events.add(event)
    }

    /**
     * Runs [event] on this thread and waits until it is done, at most [timeoutMs]. On this thread
     * itself it runs at once; if the thread has ended it does not run.
     */
    fun queueEventAndWait(timeoutMs: Long = 2000, event: Runnable) {
        if (currentThread() === this) {
            event.run()
        } else if (isAlive && running) {
            val done = CountDownLatch(1)
            events.add(Runnable {
                try {
                    event.run()
                } finally {
                    done.countDown()
                }
            })
            done.await(timeoutMs, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Ends the thread after the events queued so far; its context and the GL objects' resources are
     * released.
     */
    fun quit() {
        events.add(Runnable { running = false })
    }

    override fun run() {
        createContext()
        try {
            while (running) {
                val event = events.take()
                try {
                    event.run()
                } catch (e: Exception) {
                    Log.e("GlThread", "GL event failed", e)
                }
            }
        } catch (e: InterruptedException) {
            // ends the thread
        } finally {
            GlFrameBuffer.releaseAll()
            destroyContext()
        }
    }

    private fun createContext() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        EGL14.eglInitialize(display, version, 0, version, 1)
        val configAttributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT or EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0)
        config = configs[0]
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
        pbufferSurface = EGL14.eglCreatePbufferSurface(display, config,
            intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)
        makeCurrent(pbufferSurface)
        synchronized(GlThread::class.java) {
            // Objects made under an earlier context set themselves up again.
            if (contextCount++ > 0) GlFrameBuffer.reboundAll()
        }
    }

    private fun destroyContext() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        if (pbufferSurface != null && pbufferSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, pbufferSurface)
        if (context != null && context != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, context)
        pbufferSurface = EGL14.EGL_NO_SURFACE
        context = EGL14.EGL_NO_CONTEXT
    }

    /**
     * Makes a window surface for a Surface or SurfaceTexture. Call on this thread.
     */
    fun createWindowSurface(window: Any?): EGLSurface? =
        EGL14.eglCreateWindowSurface(display, config, window, intArrayOf(EGL14.EGL_NONE), 0)

    fun destroySurface(surface: EGLSurface?) {
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) return
        makeCurrent(pbufferSurface)
        EGL14.eglDestroySurface(display, surface)
    }

    /**
     * Makes [surface] current, or the pbuffer surface when none is given.
     */
    fun makeCurrent(surface: EGLSurface? = pbufferSurface): Boolean =
        surface != null && surface != EGL14.EGL_NO_SURFACE && EGL14.eglMakeCurrent(display, surface, surface, context)

    fun swapBuffers(surface: EGLSurface?): Boolean = EGL14.eglSwapBuffers(display, surface)

    companion object {
        private var contextCount = 0
    }
}
