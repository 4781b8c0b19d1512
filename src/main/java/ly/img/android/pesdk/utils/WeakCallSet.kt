package ly.img.android.pesdk.utils

import java.util.Collections
import java.util.WeakHashMap

/**
 * A set of callbacks that holds them weakly: a callback that nothing else holds drops out.
 * Iterating goes over a copy, so callbacks may add or remove themselves meanwhile.
 */
abstract class WeakCallSet<T> : Iterable<T> {
    private val items: MutableSet<T> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<T, Boolean>()))

    fun add(item: T): Boolean = items.add(item)

    fun remove(item: T): Boolean = items.remove(item)

    operator fun plusAssign(item: T) {
        add(item)
    }

    override fun iterator(): Iterator<T> = synchronized(items) { ArrayList(items) }.iterator()
}
