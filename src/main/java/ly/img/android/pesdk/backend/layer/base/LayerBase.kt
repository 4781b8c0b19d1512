package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas
import core.AppContext
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.LayerView
import app.state2.StateHandlerOwner

/**
 * Base class of all layers. A layer draws on a [Canvas] and is attached to and detached from the UI
 * through its [stateHandler].
 */
abstract class LayerBase(override var stateHandler: StateHandler) : LayerView, LayerBehavior, StateHandlerOwner {

  private var visible = false

  override val isVisible: Boolean
    get() = visible

  /**
   * Resolved on first use, so the state handler is queried only once a member needs the show
   * state.
   */
  protected val showState: EditorShowState by lazy {
    stateHandler.getStateModel(EditorShowState::class.java)
  }
  protected val displayDensity = AppContext.getAppResource().displayMetrics.density
  /**
   * Holds if this [LayerBase] is attached to the UI.
   */
  protected var attachedToUI = false
  protected var paused = false

  override fun onDraw(canvas: Canvas) {}
  protected open fun onAttachedToUI(stateHandler: StateHandler) {
  }

  protected open fun onDetachedFromUI(stateHandler: StateHandler) {
  }

  override fun onSelected() {
    // Selecting the layer sets paused; deselecting clears it again.
    paused = true
  }

  override fun onDeselected() {
    paused = false
  }

  open fun setVisible(visible: Boolean) {
    this.visible = visible
  }

  fun notifyShowStateChanged() {
    showState.invalidateUiOverlay()
  }

  override fun onSizeChanged(width: Int, height: Int) {}


  /////////////////////////////////////////////////////////////////////////////
  //region [LayerBehavior]
  /////////////////////////////////////////////////////////////////////////////

  override fun isDragging()
      : Boolean =
    if (attachedToUI) {
      // Acts only while attached. The flag is cleared before unregistering, and onDetachedFromUI
      // runs last. Returns false when already detached, so repeated calls change nothing.
      attachedToUI = false
      stateHandler.unregister(this)
      onDetachedFromUI(stateHandler)

      true
    } else {
      false
    }

  override fun isInTransform()
      : Boolean =
    if (attachedToUI) {
      false
    } else {
      // Acts only while detached. onAttachedToUI runs before register, the reverse of the
      // detach order. Returns false when already attached.
      attachedToUI = true
      onAttachedToUI(stateHandler)
      stateHandler.register(this)

      true
    }

  //endregion
}
