/*
 * Keeps the ordered list of video parts that makes up a composition, seeds it from the load
 * state's video source, and maps a timeline time to the part that plays at it. The list is a
 * setting-backed DataSourceArrayList guarded by a fair read/write lock, and the lock's acquire and
 * release functions are handed to the setting delegate. Each CompositionPart finds its offset by
 * following its previous-part chain, so ends build on one another. A part needs its settings
 * back-reference, set in syncWithLoadState, reloadParts or addCompositionPart, or its neighbour
 * getters return null.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.WeakCallSet
import composition.Part
import composition.PartListener
import composition.VideoPart
import delegates.WeakSetting
import tools.ToolType

/**
 * Handle and load the videos.
 * @suppress
 */
open class VideoCompositionSettings constructor(
    parcel: Parcel? = null
) : ImglySettings(parcel) {

    private val videoState: VideoState by lazy { getStateModel(VideoState::class.java) }
    private val trimSettings: TrimSettings by lazy { getStateModel(TrimSettings::class.java) }

    /**
     * Set only by requestForceReload and cleared by reloadParts once it has handled a non-empty
     * source.
     */
    private var forceReload: Boolean = false

    val parts: List<Part>
        get() = videosValue

    /**
     * Fair mode hands the lock to waiting threads roughly in arrival order.
     */
    private val partListLock = ReentrantReadWriteLock(true)

    /**
     * The four lock functions let the delegate guard its own reads and writes of the list with the
     * same lock the rest of this class uses.
     */
    private val videosValue by SettingDelegate(
        DataSourceArrayList<Part>(true),
        DataSourceArrayList::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        ::acquirePartListReadLock,
        ::releasePartListReadLock,
        ::acquirePartListWriteLock,
        ::releasePartListWriteLock
    )

    private fun updateStartTime() {
        // An empty list gives an end time of 1; otherwise the end is one less than the last part's
        // end.
        videoState.setVideoEndTime(parts.lastOrNull()?.let { it.end - 1L } ?: 1L)

        trimSettings.setStartTimeLimited(0)
        trimSettings.setEndTimeLimited(-1)
        notifyStateChanged("VideoCompositionSettings.VIDEO_START_TIME")
    }

    override fun syncWithLoadState() {
        super.syncWithLoadState()

        val source = getStateModel(LoadState::class.java).videoSource
        if (source != null && source.sourceType != VideoSource.SOURCE_TYPE.EMPTY) {
            if (videosValue.size == 0) {
                videosValue.add(CompositionPart(VideoPart(source)))
            }
        }
        videosValue.forEach {
            (it as CompositionPart).settings = this
        }
        // Unlike updateStartTime, this uses the last part's end unchanged and -1 when there are no
        // parts.
        videoState.setVideoEndTime(parts.lastOrNull()?.end ?: -1L)
    }

    /**
     * Request a reload of the input video.
     */
    protected fun requestForceReload() {
        forceReload = true
    }

    /**
     * Synchronizes the VideoPart which is in the [VideoCompositionSettings] with the given [LoadState.videoSource].
     * If there are no parts yet or a reload was requested, the list is rebuilt from that source.
     */
    protected fun reloadParts() {
        // The read lock is released before any write below, because ReentrantReadWriteLock cannot
        // upgrade a held read lock to a write lock.
        acquirePartListReadLock()
        val lastPart = try {
            parts.firstOrNull()
        } finally {
            releasePartListReadLock()
        }

        // When the first part already uses the current source, the list is kept and only its trim
        // is reset.
        if (forceReload || lastPart == null) {
            val source = getStateModel(LoadState::class.java).videoSource ?: return
            if (source.sourceType != VideoSource.SOURCE_TYPE.EMPTY) {
                if (lastPart?.source != source) {
                    partListLock.write {
                        videosValue.clear()
                        videosValue.add(CompositionPart(VideoPart(source)).also { it.settings = this@VideoCompositionSettings })
                    }
                    notifyStateChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
                } else if (lastPart.hasTrimChanged()) {
                    lastPart.trimStart = 0
                    lastPart.trimEnd = -1
                }

                updateStartTime()
            }
            forceReload = false
        }
    }

    override fun checkRevertible(): Boolean {
        val source = getStateModel(LoadState::class.java).videoSource
        val lastPart = parts.firstOrNull()
        // && binds tighter than ||, so more than one part is enough; otherwise the single first
        // part must differ in source or be trimmed.
        return parts.size > 1 || lastPart != null && (lastPart.source != source || lastPart.hasTrimChanged())
    }

    override fun clone(): Any {
        return super.clone()
    }

    final override fun needsCompositionUpdate(): Boolean {
        return hasFeature(ToolType.COMPOSITION)
    }

    /**
     * Returns the [Part] which is visible at the given [time]
     *
     * @param time The time to pick the part from.
     * @return The part which is visible at the given time.
     */
    fun getPart(time: Long, offset: Int = 0, isLooping: Boolean = false, useAbsoluteTime: Boolean = false): Part? {
        // findPartIndex takes the same read lock again, which the reentrant lock allows.
        val lock = partListLock.readLock()
        lock.lock()
        try {
            return parts.getOrNull(findPartIndex(time, offset, isLooping, useAbsoluteTime))
        } finally {
            lock.unlock()
        }
    }

    private fun findPartIndex(time: Long, offset: Int, isLooping: Boolean, useAbsoluteTime: Boolean): Int {
        var startTime = 0L
        var startIndex = -1
        var endIndex = -1
        var cursorIndex = -1

        val lock = partListLock.readLock()
        lock.lock()
        try {
            // Absolute mode spans the whole composition; otherwise the trim window bounds the
            // search.
            val timeRangeStart = if (useAbsoluteTime) 0L else trimSettings.clampedStartTime
            val timeRangeEnd = trimSettings.clampedTime.takeIf { !useAbsoluteTime && it >= 0 } ?: getTotalDuration()

            val clampedTime = if (isLooping) {
                // Wraps time into the range; for example, range 2..10 and time 13 give 2 + (11 %
                // 8) = 5. coerceAtLeast(1) avoids a modulo by zero on an empty range.
                timeRangeStart + ((time - timeRangeStart) % (timeRangeEnd - timeRangeStart).coerceAtLeast(1L))
            } else {
                time.takeIf { timeRangeStart <= it && it <= timeRangeEnd }
            } ?: return -1

            // startIndex is the first part ending at or after the range start, endIndex is the
            // last part starting at or before the range end, and cursorIndex is the last part
            // starting at or before clampedTime.
            parts.forEachIndexed { index, part ->
                if (part.end >= timeRangeStart && startIndex == -1) {
                    startIndex = index
                }
                if (startTime <= timeRangeEnd) {
                    endIndex = index
                }

                if (startTime <= clampedTime) {
                    cursorIndex = index
                }
                startTime += part.duration
            }

            if (cursorIndex < 0) {
                return -1
            }

            cursorIndex = if (isLooping) {
                // Offsets wrap inside startIndex..endIndex; for example, with start 1, end 3,
                // cursor 3 and offset 1, the result is 1 + floorMod(3, 3) = 1.
                startIndex + MathUtils.floorMod(cursorIndex + offset - startIndex, (endIndex - startIndex + 1).coerceAtLeast(1))
            } else {
                cursorIndex + offset
            }

            // A non-looping offset that leaves the visible range yields -1.
            if (startIndex <= cursorIndex && cursorIndex <= endIndex) {
                return cursorIndex
            }
        } finally {
            lock.unlock()
        }

        return -1
    }

    /**
     * Get the total video duration without any trimming.
     * @return Return the summarised duration of all [VideoSource]'s.
     */
    fun getTotalDuration(): Long {
        val lastEndTime = parts.lastOrNull()?.end ?: 0L
        // The first part has no previous part, so its offset is 0 and the total is normally the
        // last part's end.
        val offset = parts.firstOrNull()?.offset ?: 0L
        return lastEndTime - offset
    }

    /**
     * Adds a video at the end of the composition.
     */
    fun addCompositionPart(videoPart: VideoPart) {
        partListLock.write {
            videosValue.add(CompositionPart(videoPart).also { it.settings = this })
        }
        notifyStateChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
        // updateStartTime runs after the write lock is released.
        updateStartTime()
    }

    /**
     * Each acquire must be matched by a release on the same thread.
     */
    internal fun acquirePartListReadLock() {
        partListLock.readLock().lock()
    }

    internal fun releasePartListReadLock() {
        partListLock.readLock().unlock()
    }

    private fun acquirePartListWriteLock() {
        partListLock.writeLock().lock()
    }

    private fun releasePartListWriteLock() {
        partListLock.writeLock().unlock()
    }

    /**
     * Wraps a VideoPart as a linked list element. It computes its position from its neighbours and
     * is parcelled back as a plain VideoPart.
     */
    private class CompositionPart(videoPart: VideoPart) : DataSourceArrayList.Listener<Part>, Parcelable, Part {

        override val source: VideoSource = videoPart.videoSource
        override val audioSource: AudioSource =
            AudioSource.create(source)

        /**
         * Initial values bypass the setters, so construction sends no change notification.
         */
        override var trimStart: Long = videoPart.trimStart
            set(value) {
                field = value
                notifyChanged()
            }
        /**
         * A non-positive trim end falls back to the source duration in nanoseconds, or to 0 when
         * no format info is available.
         */
        override var trimEnd: Long = videoPart.trimEnd.takeIf { it > 0 }
            ?: source.fetchFormatInfo()?.durationInNano ?: 0L
            set(value) {
                field = value
                notifyChanged()
            }

        private var next: Part? = null
        private var previous: Part? = null

        override val nextPart: Part?
            get() {
                // Without a settings reference the part reports no neighbours, which also makes
                // its offset 0.
                val settings = this.settings ?: return null
                settings.partListLock.read {
                    return next
                }
            }
        override val previousPart: Part?
            get() {
                val settings = this.settings ?: return null
                settings.partListLock.read {
                    return previous
                }
            }
        override val duration: Long
            get() = if (trimEnd > 0) trimEnd - trimStart else sourceDuration
        override val sourceDuration: Long
            get() = source.fetchFormatInfo()?.durationInNano ?: 0L
        override val end: Long
            get() = offset + duration
        /**
         * Offset walks the previous-part chain recursively; for example, with durations 3 and 5,
         * the second part's offset is 3 and its end is 8.
         */
        override val offset: Long
            get() = previousPart?.end ?: 0L

        override fun setNextPart(part: Part?) {
            next = part
        }

        override fun setPreviousPart(part: Part?) {
            previous = part
        }

        override fun toLocalTime(globalTime: Long, checkRange: Boolean): Long {
            // Global time 5, offset 3 and trimStart 1 give local time 3; checkRange clamps the
            // result to trimStart..trimEnd.
            return (globalTime - offset + trimStart).let {
                when {
                    checkRange -> MathUtils.clamp(it, trimStart, trimEnd)
                    else -> it
                }
            }
        }

        override fun toGlobalTime(localTime: Long): Long {
            // Inverse of toLocalTime, without clamping.
            return localTime + offset - trimStart
        }

        override fun isLast(): Boolean = nextPart == null

        override fun hasTrimChanged(): Boolean {
            // A trim counts as changed when it differs from the default set up in the constructor:
            // start 0 and end equal to the source duration.
            return trimStart != 0L || trimEnd != (source.fetchFormatInfo()?.durationInNano ?: 0L)
        }

        /**
         * Listeners are held in a WeakCallSet.
         */
        private val listeners = PartListenerSet()

        override fun removeListener(listener: PartListener) {
            listeners.remove(listener)
        }

        override fun addListener(listener: PartListener) {
            listeners += listener
        }

        /**
         * Held through WeakSetting and not written to the parcel, so syncWithLoadState must relink
         * it after restoring.
         */
        var settings: VideoCompositionSettings? by WeakSetting<VideoCompositionSettings?>()

        private fun notifyChanged() {
            // The composition's end time and trim are updated before the part's own listeners are
            // told.
            settings?.updateStartTime()
            listeners.onPartChanged(this)
        }

        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Only the source and trim values are written; neighbours, listeners and settings are
            // rebuilt elsewhere.
            dest.writeParcelable(
                VideoPart(source, trimStart, trimEnd),
                flags
            )
        }

        constructor(parcel: Parcel)
                : this(parcel.readParcelable<VideoPart>(VideoPart::class.java.classLoader)!!)

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<CompositionPart> {
                override fun createFromParcel(parcel: Parcel) = CompositionPart(parcel)
                override fun newArray(size: Int): Array<CompositionPart?> =
                    arrayOfNulls(size)
            }
        }
    }

    private class PartListenerSet : WeakCallSet<PartListener>(), PartListener {
        override fun onPartChanged(part: Part) {
            // Forwards one change to every registered listener.
            forEach { it.onPartChanged(part) }
        }
    }

    @Suppress("unused")
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoCompositionSettings> {
            override fun createFromParcel(parcel: Parcel) = VideoCompositionSettings(parcel)
            override fun newArray(size: Int): Array<VideoCompositionSettings?> = arrayOfNulls(size)
        }
    }
}
