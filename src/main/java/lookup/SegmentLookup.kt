package lookup

import java.util.TreeMap

/**
 * Finds the segment that starts at or before a time in a map of segments keyed by start time.
 */
object SegmentLookup {
    fun <T> find(segments: TreeMap<Long, T>, time: Long): T? = segments.floorEntry(time)?.value
}
