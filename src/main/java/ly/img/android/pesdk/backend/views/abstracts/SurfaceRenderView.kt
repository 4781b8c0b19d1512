/*
 * Abstract EGL surface view that acts as its own SurfaceHolder callback and tracks surface
 * lifetime in an atomic flag: creation clears the flag and calls updateSurface(true), destruction
 * sets it, and size changes are ignored.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder

import java.util.concurrent.atomic.AtomicBoolean

import ly.img.android.opengl.egl.EglSurfaceView

abstract class SurfaceRenderView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : EglSurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

  protected var willDrawUi = true
  private val destroyed = AtomicBoolean(false)

  init {
    uiDensity = resources.displayMetrics.density

    // A SurfaceView skips its own drawing by default; clearing that lets draw callbacks run.
    setWillNotDraw(false)

    holder.addCallback(this)
  }

  override fun surfaceCreated(holder: SurfaceHolder) {
    destroyed.set(false)
    updateSurface(true)
  }

  override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

  }

  override fun surfaceDestroyed(holder: SurfaceHolder) {
    destroyed.set(true)
  }
}
