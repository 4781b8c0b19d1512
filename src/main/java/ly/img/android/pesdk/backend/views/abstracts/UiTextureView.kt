package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.TextureView
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KProperty

/**
 * A TextureView of the editor's UI that draws with GL on the shared GL thread. GL objects are
 * declared with [LazySetup]; they are made on first use and made anew after [scheduleReset].
 */
abstract class UiTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    protected val stateHandler: StateHandler = if (isInEditMode) StateHandler(context) else StateHandler.fromViewContext(context)

    var isAttached = false
        private set

    @Volatile
    private var surfaceTexture: SurfaceTexture? = null

    /**
     * Touched on the GL thread only.
     */
    private var eglSurface: EGLSurface? = null
    private var needsInitialize = true
    private val lazySetups = ArrayList<LazySetup<*>>()
    private val redrawPending = AtomicBoolean(false)

    private val glThread: GlThread?
        get() = ThreadUtils.getGlThread()

    init {
        surfaceTextureListener = this
    }

    /**
     * Sets up what the view needs before it draws; false tries again with the next frame.
     */
    open fun initialize(): Boolean = true

    /**
     * Draws one frame; runs on the GL thread.
     */
    protected abstract fun onDrawFrame()

    fun requestRedraw() {
        val thread = glThread ?: return
        if (surfaceTexture != null && redrawPending.compareAndSet(false, true)) {
            thread.queueEvent {
                redrawPending.set(false)
                drawFrame(thread)
            }
        }
    }

    /**
     * The GL objects of the view are made anew before the next frame, e.g. after the editor
     * resumed.
     */
    fun scheduleReset() {
        glThread?.queueEvent {
            lazySetups.forEach { it.reset() }
            needsInitialize = true
        }
        requestRedraw()
    }

    private fun drawFrame(thread: GlThread) {
        val texture = surfaceTexture ?: return
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            eglSurface = thread.createWindowSurface(texture)
        }
        if (!thread.makeCurrent(eglSurface)) return
        if (needsInitialize) {
            needsInitialize = !initialize()
            if (needsInitialize) return
        }
        GLES20.glViewport(0, 0, width, height)
        onDrawFrame()
        thread.swapBuffers(eglSurface)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true
        stateHandler.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false
        stateHandler.unregister(this)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surfaceTexture = surface
        requestRedraw()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        requestRedraw()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceTexture = null
        glThread?.queueEventAndWait {
            glThread?.destroySurface(eglSurface)
            eglSurface = null
        }
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    /**
     * A GL object of the view, made by [initializer] on first use on the GL thread.
     */
    inner class LazySetup<T : Any>(private val initializer: () -> T) {
        private var value: T? = null

        init {
            lazySetups.add(this)
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T =
            value ?: initializer().also { value = it }

        fun reset() {
            value = null
        }
    }
}
