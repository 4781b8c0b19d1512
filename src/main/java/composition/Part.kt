package composition

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * One video of a composition: its source, its trimmed range in the source (nanoseconds) and its
 * place on the composition's timeline (offset .. end). The other names (VideoSegment,
 * VideoCompositionPart) point here.
 */
interface Part : DataSourceArrayList.Listener<Part> {
    val source: VideoSource
    val audioSource: AudioSource
    var trimStart: Long
    var trimEnd: Long
    val nextPart: Part?
    val previousPart: Part?
    val duration: Long
    val sourceDuration: Long
    val end: Long
    val offset: Long

    fun toLocalTime(globalTime: Long, checkRange: Boolean = true): Long
    fun toGlobalTime(localTime: Long): Long
    fun isLast(): Boolean
    fun hasTrimChanged(): Boolean
    fun addListener(listener: PartListener)
    fun removeListener(listener: PartListener)
}

/** Told when a part's trim changes. */
interface PartListener {
    fun onPartChanged(part: Part)
}
