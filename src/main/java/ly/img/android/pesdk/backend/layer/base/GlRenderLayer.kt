package ly.img.android.pesdk.backend.layer.base

import ly.img.android.opengl.canvas.GlFrameBuffer
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.RenderRequest

abstract class GlRenderLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {
  private var target: GlFrameBuffer? = null

  private var aborted = false

  // Frame buffer and setup inits have to be (re)created.
  private var needsSetup = true

  // [onSetup] has to run (again) before drawing.
  private var needsDraw = true

  /**
   * True once onSetup has succeeded and no rebound, release or setNeedsDraw(true) has asked for it
   * again.
   */
  val isReady: Boolean
    get() = !needsDraw

  override fun onDeselected() {
    super.onDeselected()
    // Selection changes the paused flag, so an update is requested to redraw with it.
    requestUpdate()
  }

  override fun onSelected() {
    super.onSelected()
    requestUpdate()
  }

  protected open fun shouldRender(): Boolean = true

  /**
   * Creates the frame buffer and runs [onSetup] when needed, then calls [onDraw] if
   * [shouldRender] allows it.
   *
   * @return false if the setup is not finished or the rendering was cancelled by [cancelRender]
   * */
  fun render(currentEvent: RenderRequest): Boolean {
    aborted = false
    if (needsSetup) {
      needsSetup = false
      needsDraw = true

      // Like the texture layer's buffer, except that a rebound also calls onFrameBufferRebound.
      target = object : GlFrameBuffer() {
        override fun onRebound() {
          super.onRebound()
          needsSetup = true
          needsDraw = true
          onFrameBufferRebound()
        }

        override fun onRelease() {
          needsSetup = true
          needsDraw = true
        }
      }

      for (setupInit in setupInits) {
        setupInit.initialize()
      }
    }

    if (needsDraw) {
      needsDraw = !onSetup()
      // onSetupComplete runs once for each successful setup.
      if (!needsDraw) {
        onSetupComplete()
      }
    }

    if (needsDraw) return false

    // When shouldRender declines, onDraw is skipped but render still returns true.
    if (shouldRender()) {
      onDraw(currentEvent)
    }

    // False only if cancelRender was called during this call, because aborted is reset at its
    // start.
    return !aborted
  }

  open fun onFrameBufferRebound() {

  }

  /**
   * Is called after [GlLayerBase.onSetup] returns `true`.
   */
  protected open fun onSetupComplete() {

  }

  fun cancelRender() {
    aborted = true
  }

  /**
   * Passing true makes the next render run onSetup again before drawing.
   */
  protected fun setNeedsDraw(needsDraw: Boolean) {
    this.needsDraw = needsDraw
  }

  /**
   * On draw call, put all rendering code to here.
   */
  protected abstract fun onDraw(currentEvent: RenderRequest)

  protected fun finalize() {
    target = null
  }
}
