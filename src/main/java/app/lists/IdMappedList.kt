package app.lists

import android.os.Parcel
import android.os.Parcelable
import app.option.FolderOption
import app.option.NamedOption
import app.option.SelectionStore
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Just a [DataSourceArrayList] with a map for find any item by its
 * containing identification String. This map is maintained while adding and removing items or load a list
 * from a Parcel.
 *
 * @param TYPE The type of object witch is used in this queue object
 */
open class IdMappedList<TYPE : NamedOption?> : DataSourceArrayList<TYPE> {
    /**
     * Holds one item per key, and the key may be null. registerKey never overwrites, so the first
     * item registered for a key wins.
     */
    private val itemsByKey = HashMap<String?, TYPE>()

    companion object {
        /**
         * The standard [Parcelable] creator
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<IdMappedList<*>> {
            /**
             * @param source the parcel
             * @see Parcelable.Creator.createFromParcel
             */
            override fun createFromParcel(source: Parcel): IdMappedList<*> {
                // The element type is not recorded in the parcel, so restored lists are typed as
                // NamedOption.
                return IdMappedList<NamedOption>(source)
            }

            /**
             * @param size the size of the array
             * @see Parcelable.Creator.newArray
             */
            override fun newArray(size: Int): Array<IdMappedList<*>?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Reads a list that was written as a count followed by its values.
         */
        @JvmStatic
        fun <T : NamedOption?> fromParcel(
            parcel: Parcel,
            loader: ClassLoader?
        ): IdMappedList<T> {
            // Layout is a count, then that many values. A negative count throws, and zero gives an
            // empty list.
            val size = parcel.readInt()
            if (size < 0) {
                throw RuntimeException("Is required to be not null")
            }

            // Items go through add, so the key map is filled while reading.
            val s = IdMappedList<T>(size)
            repeat(size) {
                @Suppress("UNCHECKED_CAST")
                s.add(parcel.readValue(loader) as T)
            }
            return s
        }
    }

    constructor() : super()

    /**
     * Creates an empty queue object with the given initial capacity
     */
    constructor(capacity: Int) : super(capacity)

    /**
     * Create an IdMappedList from a parcel. Will be used in a [CREATOR]
     *
     * @param parcel The parcel that includes the queue
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        // Must mirror writeToParcel: the superclass data, then the map size, then for each entry
        // its key, its class and, when the class is not null, its value. Entries written with a
        // null class are not restored.
        val size = parcel.readInt()

        if (size > 0) {
            repeat(size) { _ ->
                val key: String? = parcel.readString()
                val clazz: Class<*>? = parcel.readSerializable() as Class<*>?

                if (clazz != null) {
                    // The value is read with the class loader of the class written just before it.
                    val item = parcel.readValue(clazz.classLoader)
                    @Suppress("UNCHECKED_CAST")
                    itemsByKey[key] = item as TYPE
                }
            }
        }
    }

    /**
     * Replaces all items and rebuilds the key map from them
     *
     * @param items the new items
     */
    override fun setAll(items: List<TYPE>) {
        super.setAll(items)

        // The map is rebuilt from the list after the superclass has replaced the items, so it
        // matches the new contents.
        itemsByKey.clear()
        for (item in this) {
            registerKey(item)
        }
    }

    /**
     * Inserts an object at the given index of this queue
     *
     * @param index The index of the new [item]
     * @param item  The item to add
     * @see DataSourceArrayList.add
     */
    override fun add(index: Int, item: TYPE) {
        registerKey(item)
        super.add(index, item)
    }

    /**
     *
     * Adds a new object to the end of this queue object
     *
     * @param item the new object
     * @return true of the [item] was added
     * @see DataSourceArrayList.add
     */
    override fun add(item: TYPE): Boolean {
        registerKey(item)
        return super.add(item)
    }

    /**
     * Adds the given items to this queue
     *
     * @param index    The index to place the new items
     * @param elements The items to add
     * @return False if any of the items could not be stored in the queue
     * @see [DataSourceArrayList.addAll]
     */
    override fun addAll(index: Int, elements: Collection<TYPE>): Boolean {
        val r = super.addAll(index, elements)
        // Keys are registered for every element passed in, whatever super returned.
        elements.forEach(this::registerKey)
        return r
    }

    /**
     * Adds all objects off the stated collection to this queue
     *
     * @param elements The collection
     * @see DataSourceArrayList.addAll
     */
    override fun addAll(elements: Collection<TYPE>): Boolean {
        val r = super.addAll(elements)
        elements.forEach(this::registerKey)
        return r
    }

    /**
     * Remove all objects of this queue and the map of its keys
     *
     * @see DataSourceArrayList.clear
     */
    override fun clear() {
        itemsByKey.clear()
        super.clear()
    }

    /**
     * @param element The item to check
     * @return True if the item was stored in this queue
     * @see DataSourceArrayList.contains
     */
    override operator fun contains(element: TYPE): Boolean {
        return super.contains(element)
    }

    /**
     * Find an item by his [id]
     *
     * @param id       the identification string
     * @param deep if checks also deeply trough folders
     */
    @JvmOverloads
    fun findById(id: String?, deep: Boolean = false): TYPE? {
        // A direct lookup comes first. The folder search runs only when this finds nothing and
        // deep is set.
        val return_ = itemsByKey[id]

        return if (return_ == null && deep) {
            var returnDeep: TYPE? = null
            for (item in this) {
                if (item is FolderOption<*>) {
                    @Suppress("UNCHECKED_CAST")
                    returnDeep = item.items.findById(id) as TYPE?
                    if (returnDeep != null)
                        break
                }
            }
            returnDeep
        } else {
            return_
        }
    }

    /**
     * @param element The element to find
     * @return The index of the first occurrence of this object, or -1 if there was not match.
     * @see DataSourceArrayList.indexOf
     */
    override fun indexOf(element: TYPE): Int {
        return super.indexOf(element)
    }

    /**
     * @param element The element to find
     * @return The index of the last occurrence of this object, or -1 if there was not match.
     * @see DataSourceArrayList.lastIndexOf
     */
    override fun lastIndexOf(element: TYPE): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Adds the item to the key map with its identifier
     *
     * @param item The item to register
     */
    private fun registerKey(item: TYPE) {
        // SelectionStore items are keyed by each of their selected keys instead of their
        // identifier. A null item is keyed under null.
        if (item is SelectionStore<*>) {
            for (key in item.selected) {
                if (!itemsByKey.containsKey(key)) {
                    itemsByKey[key] = item
                }
            }
        } else if (!itemsByKey.containsKey(item?.identifier)) {
            itemsByKey[item?.identifier] = item
        }
    }

    /**
     * Replaces the item on this given [index] with the given [item]
     *
     * @param index The index to modify
     * @param item  The new item
     * @return old item or null of not was set
     * @see DataSourceArrayList.set
     */
    override fun set(index: Int, item: TYPE): TYPE {
        val current = super.set(index, item)
        // The old key is dropped before registering, because registerKey does not overwrite a key
        // that is still present.
        itemsByKey.remove(current?.identifier)
        registerKey(item)

        return current
    }

    /**
     * Remove the stated item from queue and the key index
     *
     * @param element the item to remove
     * @return False of the object was not found in the list
     * @see DataSourceArrayList.remove
     */
    override fun remove(element: TYPE): Boolean {
        // A null element throws here.
        itemsByKey.remove(element!!.identifier)
        return super.remove(element)
    }

    /**
     * Removes all elements from the stated collection
     *
     * @param elements The collection
     * @return true of any item was removed
     * @see DataSourceArrayList.removeAll
     */
    override fun removeAll(elements: Collection<TYPE>): Boolean {
        val return_ = super.removeAll(elements)
        for (item in elements) {
            // Null elements are skipped.
            if (item != null) {
                itemsByKey.remove(item.identifier)
            }
        }
        return return_
    }

    /**
     * Remove all elements of the given range in the list
     *
     * @param fromIndex the start index of the range (inclusive)
     * @param toIndex   the end index of the range (exclusive)
     * @see DataSourceArrayList.removeRange
     */
    public override fun removeRange(fromIndex: Int, toIndex: Int) {
        // Keys are removed before the range, because get(position) needs the items still present.
        for (position in fromIndex until toIndex) {
            itemsByKey.remove(get(position)?.identifier)
        }
        super.removeRange(fromIndex, toIndex)
    }

    /**
     * Stores the queue into the stated parcel
     *
     * @param dest  The parcel where the queue should be stored
     * @param flags Additional flags about how the object should be written
     * @see DataSourceArrayList.writeToParcel
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The map goes after the superclass data. Null values are written as a null class with no
        // value.
        dest.writeInt(itemsByKey.size)
        for ((key, value) in itemsByKey) {
            dest.writeString(key)
            if (value != null) {
                dest.writeSerializable(value::class.java)
                dest.writeValue(value)
            } else {
                dest.writeSerializable(null)
            }
        }
    }
}
