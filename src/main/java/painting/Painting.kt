package painting

import android.os.Parcel
import android.os.Parcelable
import app.state2.ValueHolder
import brush.Brush
import ly.img.android.pesdk.utils.FloatPointList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * The strokes painted with the brush, in painting order. A stroke is started with [startChunk],
 * grows with [addPoint] while the finger moves and ends with [finishChunk]. Its value (the list of
 * strokes) is what the history saves and sets back.
 */
class Painting() : ValueHolder<List<PaintChunk>>, Parcelable {

    /**
     * Told of every change of a [Painting] it listens to.
     */
    interface Listener {
        fun onPaintingUpdated(painting: Painting)
        fun onChunkAdded(painting: Painting, newChunk: PaintChunk)
        fun onChunkRemoved(painting: Painting, removedChunk: PaintChunk)
        fun onPaintingReset(painting: Painting)
    }

    val paintChunks = ChunkList()

    private val listeners = CopyOnWriteArrayList<Listener>()

    @Volatile
    private var changed = false

    private var currentChunk: PaintChunk? = null

    constructor(parcel: Parcel) : this() {
        repeat(parcel.readInt()) {
            val brush = Brush(parcel.readFloat(), parcel.readFloat(), parcel.readInt())
            paintChunks.items.add(PaintChunk(brush, FloatPointList(parcel.createFloatArray()!!)))
        }
    }

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * True if the strokes changed since the last call.
     */
    @Synchronized
    fun consumeChanges(): Boolean {
        val hadChanges = changed
        changed = false
        return hadChanges
    }

    /**
     * Starts a new stroke painted with [brush]; it is the last chunk from now on.
     */
    fun startChunk(brush: Brush) {
        val chunk = PaintChunk(brush)
        paintChunks.lock()
        try {
            paintChunks.items.add(chunk)
        } finally {
            paintChunks.unlock()
        }
        currentChunk = chunk
        synchronized(this) { changed = true }
        listeners.forEach { it.onChunkAdded(this, chunk) }
    }

    /**
     * Adds the point (x and y relative to the image) to the stroke in progress.
     */
    fun addPoint(point: FloatArray) {
        val chunk = currentChunk ?: return
        paintChunks.lock()
        try {
            chunk.points.addPointArray(point)
        } finally {
            paintChunks.unlock()
        }
        synchronized(this) { changed = true }
    }

    /**
     * Ends the stroke in progress. A stroke without points is dropped.
     *
     * @return true if the stroke was kept
     */
    fun finishChunk(): Boolean {
        val chunk = currentChunk ?: return false
        currentChunk = null
        if (chunk.points.pointCount() > 0) {
            return true
        }
        paintChunks.lock()
        try {
            paintChunks.items.remove(chunk)
        } finally {
            paintChunks.unlock()
        }
        listeners.forEach { it.onChunkRemoved(this, chunk) }
        return false
    }

    /**
     * Removes every stroke.
     */
    fun clear() {
        paintChunks.lock()
        try {
            paintChunks.items.clear()
        } finally {
            paintChunks.unlock()
        }
        currentChunk = null
        synchronized(this) { changed = true }
        listeners.forEach { it.onPaintingReset(this) }
    }

    /**
     * The strokes as they are now; later strokes do not change the returned list.
     */
    override fun getValue(): List<PaintChunk> {
        paintChunks.readLock()
        try {
            return ArrayList(paintChunks.items)
        } finally {
            paintChunks.readUnlock()
        }
    }

    /**
     * Sets the strokes back to [newValue], a list that [getValue] gave.
     */
    override fun setValue(newValue: List<PaintChunk>?) {
        paintChunks.lock()
        try {
            paintChunks.items.clear()
            newValue?.let { paintChunks.items.addAll(it) }
        } finally {
            paintChunks.unlock()
        }
        currentChunk = null
        synchronized(this) { changed = true }
        listeners.forEach { it.onPaintingReset(this) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val chunks = getValue()
        dest.writeInt(chunks.size)
        chunks.forEach {
            dest.writeFloat(it.brush.size)
            dest.writeFloat(it.brush.hardness)
            dest.writeInt(it.brush.color)
            dest.writeFloatArray(it.points.toArray())
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The chunks of a painting, with the lock to hold while reading or changing them: [lock] while
     * drawing or changing them, [readLock] while only looking.
     */
    class ChunkList {
        internal val items = ArrayList<PaintChunk>()
        private val rwLock = ReentrantReadWriteLock(true)

        fun lock(): ChunkList {
            rwLock.writeLock().lock()
            return this
        }

        fun unlock() {
            rwLock.writeLock().unlock()
        }

        fun readLock() {
            rwLock.readLock().lock()
        }

        fun readUnlock() {
            rwLock.readLock().unlock()
        }

        fun size(): Int = items.size

        operator fun get(index: Int): PaintChunk = items[index]
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Painting> {
            override fun createFromParcel(parcel: Parcel): Painting = Painting(parcel)

            override fun newArray(size: Int): Array<Painting?> = arrayOfNulls(size)
        }
    }
}
