package ly.img.android.opengl.egl

import android.content.Context
import android.opengl.EGL14
import android.opengl.EGLSurface
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A SurfaceView that draws with GL on the shared [GlThread] (ThreadUtils.getGlThread()). Each
 * [requestRender] makes the view's window surface current there and calls [onDrawFrame]; requests
 * made while one is pending are joined.
 */
abstract class EglSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr) {

    /**
     * The current ui density
     */
    protected var uiDensity = 1f

    @Volatile
    private var hasSurface = false

    @Volatile
    private var paused = false

    private val renderPending = AtomicBoolean(false)

    /**
     * Touched on the GL thread only.
     */
    private var eglSurface: EGLSurface? = null

    protected val glThread: GlThread?
        get() = ThreadUtils.getGlThread()

    init {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {}

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                requestRender()
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                updateSurface(false)
            }
        })
    }

    /**
     * Hands the view's window surface to the GL thread (true) or takes it back (false). Taking it
     * back waits until the GL thread no longer draws into it.
     */
    fun updateSurface(available: Boolean) {
        hasSurface = available
        if (available) {
            requestRender()
        } else {
            glThread?.queueEventAndWait {
                glThread?.destroySurface(eglSurface)
                eglSurface = null
            }
        }
    }

    fun requestRender() {
        val thread = glThread ?: return
        if (hasSurface && !paused && renderPending.compareAndSet(false, true)) {
            thread.queueEvent {
                renderPending.set(false)
                drawFrame(thread)
            }
        }
    }

    private fun drawFrame(thread: GlThread) {
        if (!hasSurface || paused) return
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            eglSurface = thread.createWindowSurface(holder.surface)
        }
        if (thread.makeCurrent(eglSurface)) {
            onDrawFrame()
            thread.swapBuffers(eglSurface)
        }
    }

    /**
     * Stops drawing until [onResume].
     */
    open fun onPause() {
        paused = true
    }

    open fun onResume() {
        paused = false
        requestRender()
    }

    /**
     * Draws one frame into the view's surface. Runs on the GL thread.
     */
    protected abstract fun onDrawFrame()
}
