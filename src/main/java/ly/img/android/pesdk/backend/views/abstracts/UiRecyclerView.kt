/*
 * RecyclerView that provides a StateHandler and ties it to window attachment. Attaching runs
 * onStateHandlerAttached and then registers the view. Detaching unregisters the view first and
 * then runs onStateHandlerDetached, so subclass hooks see the handler only outside registration.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import app.state2.StateHandlerProvider

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class UiRecyclerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), StateHandlerProvider {
  /**
   * The current ui density
   *
   * @see android.util.DisplayMetrics.density
   */
  protected var uiDensity: Float = 0.toFloat()


  /**
   * In the layout editor a new StateHandler is built from the context; at runtime it is taken from
   * the view's context.
   */
  private val stateHandler: StateHandler = if (isInEditMode)
    StateHandler(context)
  else
    StateHandler.fromViewContext(context)

  override fun getStateHandler(): StateHandler = stateHandler

  init {
    uiDensity = resources.displayMetrics.density
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    onStateHandlerAttached(stateHandler)
    stateHandler.register(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()

    stateHandler.unregister(this)
    onStateHandlerDetached(stateHandler)
  }

  protected open fun onStateHandlerAttached(stateHandler: StateHandler) {}
  protected open fun onStateHandlerDetached(stateHandler: StateHandler) {}
}
