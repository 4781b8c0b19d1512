/*
 * Keeps a two-way index between state-event names and the callbacks listening to them, so that
 * dispatch can find the listeners of one event and unregister can find every list one callback
 * sits in. Both maps are shared state guarded by one read-write lock: register and unregister take
 * the write lock, while dispatch takes the read lock, so several dispatches can run at once but
 * never alongside a change.
 */
package app.state2

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Class that contains all Callbacks that are listening to state events.
 */
internal class CallbackRegistry {
  private val lock = ReentrantReadWriteLock()

  /**
   * The null key holds callbacks registered with an empty event array; these hear every dispatched
   * event.
   */
  private val callbacksByEvent = mutableMapOf<String?, MutableList<StateHandler.EventCallback>>()
  /**
   * Reverse index; unregister reads it to know which per-event lists to remove the callback from.
   */
  private val eventsByCallback = mutableMapOf<StateHandler.EventCallback, Array<String>>()

  fun register(callback: StateHandler.EventCallback, events: Array<String>): Any =
    lock.write {
      eventsByCallback[callback] = events

      if (events.isNotEmpty()) {
        events.forEach { event ->
          callbacksByEvent.getOrPut(event) { mutableListOf() }.add(callback)
        }
      } else {
        callbacksByEvent.getOrPut(null) { mutableListOf() }.add(callback)
      }
    }

  fun unregister(callback: StateHandler.EventCallback): Any? =
    lock.write {
      val events: Array<String>? = eventsByCallback.remove(callback)

      if (events != null && events.isNotEmpty()) {
        events.forEach { event ->
          callbacksByEvent[event]?.remove(callback)
        }
      } else {
        callbacksByEvent[null]?.remove(callback)
      }
    }

  fun dispatch(event: String, forced: Boolean): Unit? =
    lock.read {
      // Catch-all listeners are called before the listeners of this specific event.
      callbacksByEvent[null]?.forEach { it.onEvent(event, forced) }
      callbacksByEvent[event]?.forEach { it.onEvent(event, forced) }
    }
}
