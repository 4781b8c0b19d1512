package ly.img.android.pesdk.utils

/**
 * A value that is created on first read and again after [reset]. [doIfRequiresReset] tells on a
 * read whether the current value is outdated; [doOnReset] releases a value that is dropped.
 */
class ResettableValue<T>(
    private val doIfRequiresReset: ((T) -> Boolean)? = null,
    private val doOnReset: ((T) -> Unit)? = null,
    private val creator: () -> T,
) {
    private var created = false
    private var current: T? = null

    @Suppress("UNCHECKED_CAST")
    val value: T
        @Synchronized get() {
            if (created && doIfRequiresReset?.invoke(current as T) == true) {
                reset()
            }
            if (!created) {
                current = creator()
                created = true
            }
            return current as T
        }

    /** The current value, or null where none is created; creates none. */
    @Synchronized
    fun valueOrNull(): T? = current

    operator fun getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>): T = value

    /** True while a value is created. */
    @Synchronized
    fun hasValue(): Boolean = created

    /** Drops the value like [reset], running [block] on it instead of doOnReset. */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun reset(block: (T) -> Unit) {
        if (created) {
            created = false
            val old = current as T
            current = null
            block(old)
        }
    }

    fun reset() = reset { doOnReset?.invoke(it) }
}
