/*
 * Lets callers add and remove Listener objects, which are kept in a WeakCallSet.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.WeakCallSet

open class ProviderState() : ImglyState() {
    private val listeners = ListenerSet()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    protected class ListenerSet : WeakCallSet<Listener>()
    interface Listener

    companion object
}
