package extensions

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.utils.SettableLazy

/**
 * Writes the value only if it was computed or set already, so parcelling computes nothing.
 */
fun <T : Parcelable?> Parcel.writeLazy(lazy: SettableLazy<T>, flags: Int) {
    if (lazy.isInitialized) {
        writeInt(1)
        writeParcelable(lazy.value, flags)
    } else {
        writeInt(0)
    }
}

/**
 * Reads what [writeLazy] wrote; a value that was not computed stays to be computed on first read.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Parcelable?> Parcel.readLazy(lazy: SettableLazy<T>, classLoader: ClassLoader) {
    if (readInt() == 1) {
        lazy.value = readParcelable<Parcelable>(classLoader) as T
    }
}
