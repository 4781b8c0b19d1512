package ly.img.android.pesdk.utils

import android.os.Parcel

/**
 * A [DataSourceArrayList] of options that a config writes with Parcel.writeList and reads back
 * with [fromParcel].
 */
class ParcelableList<T> : DataSourceArrayList<T>() {

    companion object {
        /**
         * Reads a list written by Parcel.writeList: its count, then its values.
         */
        @JvmStatic
        fun <T> fromParcel(parcel: Parcel, loader: ClassLoader?): ParcelableList<T> {
            val list = ParcelableList<T>()
            repeat(parcel.readInt()) {
                @Suppress("UNCHECKED_CAST")
                list.add(parcel.readValue(loader) as T)
            }
            return list
        }
    }
}
