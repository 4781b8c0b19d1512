package ly.img.android.pesdk.utils

import android.os.Parcel
import android.os.Parcelable

/**
 * An [ArrayList] that tells its [Callback]s about every change, so that lists shown by an adapter
 * or filtered from it follow the source. It parcels as a count followed by its values.
 */
open class DataSourceArrayList<T> : ArrayList<T>, Parcelable {

    /**
     * Listener of a [DataSourceArrayList]. Removals are told before the items leave the list,
     * everything else after the change.
     */
    interface Callback {
        /** The whole content changed. */
        fun onChanged(list: List<*>)

        /** An item was inserted at [pos]. */
        fun onItemAdded(list: List<*>, pos: Int)

        /** The item at [pos] is about to be replaced. */
        fun onListItemAdded(list: List<*>, pos: Int)

        /** The item at [pos] was replaced. */
        fun onListItemChanged(list: List<*>, pos: Int)

        /** The item at [pos] is about to be removed. */
        fun onItemRemoved(list: List<*>, pos: Int)

        /** The items from [fromIndex] until [toIndex] (exclusive) were inserted. */
        fun onRangeInserted(list: List<*>, fromIndex: Int, toIndex: Int)

        /** The items from [fromIndex] to [toIndex] (inclusive) are about to be removed. */
        fun onRangeRemoved(list: List<*>, fromIndex: Int, toIndex: Int)

        /** [count] items from [start] changed. */
        fun onRangeChanged(list: List<*>, start: Int, count: Int)
    }

    /**
     * An item of a linked list (made with `DataSourceArrayList(true)`), told its neighbours after
     * each change of the list.
     */
    interface Listener<T> {
        fun setPreviousPart(part: T?)
        fun setNextPart(part: T?)
    }

    private val callbacks = ArrayList<Callback>()
    private var linked = false

    constructor() : super()

    constructor(linkItems: Boolean) : super() {
        linked = linkItems
    }

    @Suppress("UNCHECKED_CAST")
    private fun relink() {
        if (!linked) return
        forEachIndexed { index, item ->
            (item as? Listener<T>)?.let {
                it.setPreviousPart(getOrNull(index - 1))
                it.setNextPart(getOrNull(index + 1))
            }
        }
    }

    constructor(capacity: Int) : super(capacity)

    protected constructor(parcel: Parcel) : super() {
        val size = parcel.readInt()
        repeat(size) {
            @Suppress("UNCHECKED_CAST")
            super.add(parcel.readValue(javaClass.classLoader) as T)
        }
    }

    fun addCallback(callback: Callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun removeCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    /**
     * Replaces all items by the given ones.
     */
    open fun setAll(items: List<T>) {
        super.clear()
        super.addAll(items)
        relink()
        callbacks.forEach { it.onChanged(this) }
    }

    override fun add(element: T): Boolean {
        val added = super.add(element)
        relink()
        callbacks.forEach { it.onItemAdded(this, size - 1) }
        return added
    }

    override fun add(index: Int, element: T) {
        super.add(index, element)
        relink()
        callbacks.forEach { it.onItemAdded(this, index) }
    }

    override fun addAll(elements: Collection<T>): Boolean {
        val from = size
        val added = super.addAll(elements)
        relink()
        callbacks.forEach { it.onRangeInserted(this, from, size) }
        return added
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        val added = super.addAll(index, elements)
        relink()
        callbacks.forEach { it.onRangeInserted(this, index, index + elements.size) }
        return added
    }

    override fun set(index: Int, element: T): T {
        callbacks.forEach { it.onListItemAdded(this, index) }
        val old = super.set(index, element)
        relink()
        callbacks.forEach { it.onListItemChanged(this, index) }
        return old
    }

    override fun removeAt(index: Int): T {
        callbacks.forEach { it.onItemRemoved(this, index) }
        return super.removeAt(index).also { relink() }
    }

    override fun remove(element: T): Boolean {
        val index = indexOf(element)
        if (index < 0) {
            return false
        }
        removeAt(index)
        return true
    }

    override fun removeAll(elements: Collection<T>): Boolean {
        var removed = false
        for (element in elements) {
            while (remove(element)) {
                removed = true
            }
        }
        return removed
    }

    public override fun removeRange(fromIndex: Int, toIndex: Int) {
        if (fromIndex < toIndex) {
            callbacks.forEach { it.onRangeRemoved(this, fromIndex, toIndex - 1) }
            super.removeRange(fromIndex, toIndex)
            relink()
        }
    }

    override fun clear() {
        super.clear()
        relink()
        callbacks.forEach { it.onChanged(this) }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(size)
        for (item in this) {
            dest.writeValue(item)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DataSourceArrayList<*>> {
            override fun createFromParcel(source: Parcel): DataSourceArrayList<*> = DataSourceArrayList<Any?>(source)

            override fun newArray(size: Int): Array<DataSourceArrayList<*>?> = arrayOfNulls(size)
        }
    }
}
