package extensions

import kotlin.reflect.KMutableProperty0

object ArrayUtils {
    /**
     * Keeps [created] in [property], as the buffer to reuse from now on, and returns it.
     */
    @JvmStatic
    fun <T> getOrCreate(created: T, property: KMutableProperty0<T>): T {
        property.set(created)
        return created
    }
}
