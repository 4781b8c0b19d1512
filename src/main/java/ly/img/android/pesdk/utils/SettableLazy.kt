package ly.img.android.pesdk.utils

/**
 * A value computed on first read that can also be set, e.g. when it is known in advance or read
 * from a parcel.
 */
class SettableLazy<T>(private val initializer: () -> T) {
    private var initialized = false
    private var current: T? = null

    val isInitialized: Boolean
        @Synchronized get() = initialized

    @Suppress("UNCHECKED_CAST")
    var value: T
        @Synchronized get() {
            if (!initialized) {
                current = initializer()
                initialized = true
            }
            return current as T
        }
        @Synchronized set(value) {
            current = value
            initialized = true
        }
}

fun <T> createLazyValue(initializer: () -> T): SettableLazy<T> = SettableLazy(initializer)
