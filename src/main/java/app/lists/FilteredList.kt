package app.lists

import app.option.NamedOption
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * This class subordinates an already existing [DataSourceArrayList] of objects and only maintains those objects of
 * the original list that the [ItemPredicate] filters.
 *
 * All updates to the original list are also updated to the current instance of this class
 *
 * @param TYPE The type of the objects in the list
 */
class FilteredList<TYPE : NamedOption> : IdMappedList<TYPE>(), DataSourceArrayList.Callback {
    /**
     * Returns true if the item is accepted by the filter
     *
     * @param TYPE The type of the object
     */
    fun interface ItemPredicate<TYPE> {
        /**
         * @param ele The item to check
         * @return true if the check was passed
         */
        fun test(ele: TYPE): Boolean
    }

    /**
     * Starts with an empty list so that setSource always has a current source to replace.
     */
    private var source: DataSourceArrayList<TYPE> = DataSourceArrayList()

    private var filter: ItemPredicate<TYPE>? = null

    /**
     * Inserts an new item into the right position of this list
     *
     * @param sourceIndex the index of the inserted item
     */
    private fun insertFromSource(sourceIndex: Int) {
        // Keeps source order by inserting after the nearest earlier source item already present,
        // or at the front. With source [a,b,c,d] and this [a,d], inserting c skips b, finds a at 0
        // and gives [a,c,d].
        val item: TYPE = source[sourceIndex]
        var index = sourceIndex - 1

        while (index >= 0) {
            val nextIndex = index - 1
            val insertionIndex = indexOf(source[index])
            if (insertionIndex > -1) {
                add(insertionIndex + 1, item)
                return
            }
            index = nextIndex
        }
        add(0, item)
    }

    /**
     * Removes all items that are in the filtered list but not have a match in the source list
     */
    private fun removeNotInSource() {
        // The count is taken once. After removals, indices past the new end throw, and the catch
        // ignores them. i-- rechecks the slot an item shifted into.
        val count = size
        var i = 0
        while (i < count) {
            try {
                if (!source.contains(get(i))) {
                    removeAt(i)
                    i--
                }
            } catch (e: Exception) {
                //do nothing
            }
            i++
        }
    }

    /**
     * Refilters all items of the source list
     *
     * @param newItems the new items
     * @see DataSourceArrayList.Callback
     */
    override fun onChanged(newItems: List<*>) {
        refilter()
    }

    /**
     * Sets the source list that contains the original objects that this list should filter
     *
     * @param source the source list
     */
    fun setSource(source: DataSourceArrayList<TYPE>) {
        // Passing the current source again does nothing. Setting a source does not refilter.
        if (this.source !== source) {
            this.source.removeCallback(this)
            this.source = source
            source.addCallback(this)
        }
    }

    /**
     * Removes the specified range of source elements from this list.
     *
     * @param newItems the new items
     * @param fromIndex the start of the range (inclusive)
     * @param toIndex the end of the range (inclusive)
     * @see DataSourceArrayList.Callback
     */
    override fun onRangeRemoved(
        newItems: List<*>,
        fromIndex: Int, toIndex: Int
    ) {
        // Both ends are inclusive here, while D excludes toIndex.
        for (sourcePos in fromIndex..toIndex) {
            this.remove(source[sourcePos])
        }
    }

    /**
     * Inserts all of the elements in the specified range from the source into this list
     *
     * @param newItems the new items
     * @param fromIndex the start of the range (inclusive)
     * @param toIndex   the end of the range (exclusive)
     * @see DataSourceArrayList.Callback
     */
    override fun onRangeInserted(newItems: List<*>, fromIndex: Int, toIndex: Int) {
        for (sourcePos in fromIndex until toIndex) {
            this.onItemAdded(newItems, sourcePos)
        }
    }

    /**
     * Checks the changed source item at [pos] against the filter again and inserts or removes it.
     *
     * @param newItems the new items
     * @param pos  the position of the changed element in the source
     * @see DataSourceArrayList.Callback
     */
    override fun onListItemChanged(newItems: List<*>, pos: Int) {
        // Stale entries are purged first, then only the source item at pos is checked again.
        removeNotInSource()

        val filter = this.filter
        val item = source[pos]

        val contains = contains(item)
        val accordFilter = filter == null || filter.test(item)

        if (accordFilter && !contains) {
            insertFromSource(pos)
        } else if (!accordFilter && contains) {
            this.remove(item)
        }
    }

    /** @see DataSourceArrayList.Callback */
    override fun onListItemAdded(newItems: List<*>, pos: Int) {
        //do nothing
    }

    /** @see DataSourceArrayList.Callback */
    override fun onRangeChanged(newItems: List<*>, fromIndex: Int, toIndex: Int) {
        //do nothing
    }

    /**
     * Updates the data of this list and both inserts accord items to the right place and removes objects that not
     * accord to the filter
     */
    fun refilter() {
        val count = source.size
        // Walks the source in order so that insertFromSource finds already placed predecessors.
        for (sourcePos in 0 until count) {
            val item = source[sourcePos]
            val contains = contains(item)
            val filter = this.filter
            val accordFilter = filter == null || filter.test(item)

            if (accordFilter && !contains) {
                insertFromSource(sourcePos)
            } else if (!accordFilter && contains) {
                this.remove(item)
            }
        }
        removeNotInSource()
    }

    /**
     * Adds an new item to this list
     *
     * @param newItems the new items
     * @param pos the position where the item is added
     * @see DataSourceArrayList.Callback
     */
    override fun onItemAdded(newItems: List<*>, pos: Int) {
        val item = source[pos]
        val filter = filter

        if (filter == null || filter.test(item)) {
            insertFromSource(pos)
        } else {
            // A rejected item is removed in case it was present before.
            this.remove(item)
        }
    }

    /**
     * Removes the source item at [pos] from this list
     *
     * @param newItems the new items
     * @param pos  the position to remove
     * @see DataSourceArrayList.Callback
     */
    override fun onItemRemoved(newItems: List<*>, pos: Int) {
        this.remove(source[pos])
    }

    /**
     * Sets an new [ItemPredicate] that filters the objects that are int he source list and maintained
     * by this list
     *
     * @param filter the new filter function
     */
    fun setFilter(filter: ItemPredicate<TYPE>?) {
        // A null filter accepts every source item.
        this.filter = filter
        refilter()
    }
}
