package ly.img.android.pesdk.utils

/**
 * Holds one value until it is replaced or released; [onRelease] frees a value that is dropped.
 * Its [checker] carries whether the held value is still valid for the current use.
 */
class ValueCache<T>(val onRelease: (T) -> Unit) {
    var cachedValue: T? = null
    val checker = Checker(this)

    /** Releases the held value, if any. */
    fun releaseValue() {
        cachedValue?.let(onRelease)
        cachedValue = null
    }

    class Checker<T>(val cache: ValueCache<T>) {
        var isValid = false
    }
}
