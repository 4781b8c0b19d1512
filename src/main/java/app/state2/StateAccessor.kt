/*
 * Binds one object to its per-event handlers, split into synchrony, main-thread and worker maps,
 * and fires the matching handler when EventQueue dispatches an event. The instance is held through
 * a delegate and can be cleared; after that, handlers are skipped. postEvent keeps one
 * TimeOutObject per callback, which reports back through onTimeOut.
 */
package app.state2

import app.events.CallContext
import app.events.CallProvider
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateModel
import ly.img.android.pesdk.utils.TimeOutObject
import util.DelegateFactory

/**
 * Class handling the state accessor calls of an object.
 */
class StateAccessor(
    obj: Any,
    accessorInterface: CallProvider,
    private val initStates: HashSet<String>,
    private val stateHandler: StateHandler
) : CallContext, TimeOutObject.Callback<CallContext.Callback> {

  /**
   * Maps from event name to the handler of that thread context; an event with no entry is skipped.
   */
  private val synchronyCalls = accessorInterface.synchronyCalls
  private val mainThreadCalls = accessorInterface.mainThreadCalls
  private val workerThreadCalls = accessorInterface.workerThreadCalls

  private var instance by DelegateFactory.create(obj)

  private val callbacks: HashMap<CallContext.Callback, TimeOutObject<CallContext.Callback>> = HashMap()

  init {
    // The init call runs once at construction, never forced.
    instance?.let { accessorInterface.initCall.call(this, it, false) }
  }

  override fun isInitState(event: String): Boolean = initStates.contains(event)

  override fun <T : StateModel<*>> getState(stateClass: Class<T>): T =
      stateHandler.getStateModel(stateClass)

  override fun postEvent(timeOut: Int, rawObject: Any, callback: CallContext.Callback) {
    // The TimeOutObject for a given callback is created on its first post and reused for every
    // later post with that callback.
    callbacks.getOrPut(callback) {
      TimeOutObject<CallContext.Callback>().setCallback(this)
    }.g(timeOut, callback)
  }


  /**
   * Returns false only when a handler exists but the instance is gone; with no handler, or after a
   * call, it returns true.
   */
  fun fireMainThreadEvent(event: String, forced: Boolean): Boolean {
    mainThreadCalls[event]?.let { handler ->
      handler.call(this, instance ?: return false, forced)
    }
    return true
  }

  fun fireSynchronyEvent(event: String, forced: Boolean): Boolean {
    synchronyCalls[event]?.let { it.call(this, instance ?: return false, forced) }
    return true
  }

  fun fireWorkerThreadEvent(event: String, forced: Boolean): Boolean {
    workerThreadCalls[event]?.let { handler ->
      handler.call(this, instance ?: return false, forced)
    }
    return true
  }

  /**
   * Timed-out callbacks are dropped once clearInstance has run.
   */
  override fun onTimeOut(rawCallback: CallContext.Callback) {
    val instance = instance ?: return
    rawCallback.call(this, instance)
  }

  fun clearInstance() {
    instance = null
  }
}
