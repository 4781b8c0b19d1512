/*
 * Keeps a filtered view of a source DataSourceArrayList by registering itself as that list's
 * callback in setSource, so each source notification either inserts accepted items or removes
 * rejected ones. insertFromSource keeps items in source order by placing each one right after the
 * nearest earlier source item already held here. refilter walks the whole source, then drops held
 * items that the source no longer contains; setFilter and onChanged both run it. A null filter
 * accepts every item.
 */
package app.lists

import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Same filtering as FilteredList on a plain DataSourceArrayList base, so items need not be NamedOption and no key
 * map is kept.
 */
class PredicateFilteredList<TYPE> : DataSourceArrayList<TYPE>(), DataSourceArrayList.Callback {

    /**
     * setSource unregisters this list from the old source before switching, so only one source at
     * a time sends callbacks here.
     */
    private var source: DataSourceArrayList<TYPE> = DataSourceArrayList()
    private var filter: FilterPredicate<TYPE>? = null

    override fun onChanged(newItems: List<*>) {
        refilter()
    }

    override fun onRangeRemoved(
        newItems: List<*>,
        fromIndex: Int, toIndex: Int
    ) {
        // The range here is inclusive at both ends, while onRangeInserted excludes toIndex.
        for (sourcePos in fromIndex..toIndex) {
            remove(source[sourcePos])
        }
    }

    override fun onRangeInserted(newItems: List<*>, fromIndex: Int, toIndex: Int) {
        for (sourcePos in fromIndex until toIndex) {
            onItemAdded(newItems, sourcePos)
        }
    }

    /**
     * Stale items are pruned first, then the changed item is checked again: accepted but absent
     * means insert, rejected but present means remove, and otherwise nothing changes.
     */
    override fun onListItemChanged(newItems: List<*>, pos: Int) {
        removeNotInSource()

        val filter = filter
        val item = source[pos]

        val contains = contains(item)
        val accordFilter = filter == null || filter.test(item)

        if (accordFilter && !contains) {
            insertFromSource(pos)
        } else if (!accordFilter && contains) {
            remove(item)
        }
    }

    override fun onListItemAdded(newItems: List<*>, pos: Int) {
    }

    override fun onRangeChanged(newItems: List<*>, fromIndex: Int, toIndex: Int) {
    }

    override fun onItemRemoved(newItems: List<*>, pos: Int) {
        remove(source[pos])
    }

    // Removes items that are no longer part of the source list
    private fun removeNotInSource() {
        val count = size
        var i = 0
        while (i < count) {
            try {
                // After removeAt, i-- makes the next pass check the same index again, because it
                // now holds the following item; the bound count is fixed when the loop starts, and
                // any exception is swallowed before the loop moves on.
                if (!source.contains(get(i))) {
                    removeAt(i)
                    i--
                }
            } catch (e: Exception) {
            }
            i++
        }
    }

    fun interface FilterPredicate<TYPE> {
        fun test(item: TYPE): Boolean
    }

    fun refilter() {
        val count = source.size
        for (sourcePos in 0 until count) {
            val item = source[sourcePos]
            val contains = contains(item)
            val filter = filter
            val accordFilter = filter == null || filter.test(item)

            if (accordFilter && !contains) {
                insertFromSource(sourcePos)
            } else if (!accordFilter && contains) {
                remove(item)
            }
        }
        removeNotInSource()
    }

    // Inserts the source item behind the nearest preceding source item already in this list
    private fun insertFromSource(sourceIndex: Int) {
        val item = source[sourceIndex]
        var index = sourceIndex - 1

        while (index >= 0) {
            val nextIndex = index - 1
            // Example: the source is [A,B,C] and this list holds [A,C]; inserting B (sourceIndex
            // 1) finds A at index 0, so B goes to index 1, giving [A,B,C]. If no earlier source
            // item is held, the item goes to the front.
            val insertionIndex = indexOf(source[index])
            if (insertionIndex > -1) {
                add(insertionIndex + 1, item)
                return
            }
            index = nextIndex
        }
        add(0, item)
    }

    fun setFilter(filter: FilterPredicate<TYPE>?) {
        this.filter = filter
        refilter()
    }

    fun setSource(source: DataSourceArrayList<TYPE>) {
        if (this.source !== source) {
            this.source.removeCallback(this)
            this.source = source
            source.addCallback(this)
        }
    }

    /**
     * Accepted items are placed in source order, and rejected ones are removed in case they are
     * already held.
     */
    override fun onItemAdded(newItems: List<*>, pos: Int) {
        val item = source[pos]
        val filter = filter

        if (filter == null || filter.test(item)) {
            insertFromSource(pos)
        } else {
            remove(item)
        }
    }
}
