package allocation

import kotlin.reflect.KMutableProperty0

/**
 * Keeps this value in [property] (an allocation to reuse later) and gives it back.
 */
fun <T : Any> T.store(property: KMutableProperty0<T?>): T {
    property.set(this)
    return this
}
