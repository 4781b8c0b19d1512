package collections

object CollectionUtils {
    /**
     * The first element; throws NoSuchElementException for an empty collection.
     */
    @JvmStatic
    fun <T> first(items: Iterable<T>): T = items.first()
}
