package ly.img.android.pesdk.backend.model.state

import composition.Part
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The playback state of the video that the editor shows: play requests (play/pause), the position
 * on the composition's timeline (in nanoseconds) and the part being shown.
 */
class VideoState : ImglyState() {
    private val trimSettings by lazy { getStateModel(TrimSettings::class.java) }

    /** True while the preview plays (set by the operation that renders the frames). */
    var isPlaying: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyStateChanged(if (value) "VideoState.VIDEO_START" else "VideoState.VIDEO_STOP")
            }
        }

    /** True while the user wants the video to play. */
    var isPlayRequested: Boolean = false
        private set

    /** The part shown alone (e.g. while one part is trimmed), null for the whole composition. */
    var currentPart: Part? = null

    /**
     * The position on the composition's timeline in nanoseconds: while playing is requested it runs
     * on with the clock from where playing started, looping within the trim range.
     */
    val playbackPosition: Long
        get() {
            if (!isPlayRequested) return position
            val time = playStartTime + (System.nanoTime() - clockStart)
            val start = trimSettings.clampedStartTime
            val end = trimSettings.clampedTime
            return if (end > start && time >= end) start + (time - start) % (end - start) else time
        }

    private var position = 0L
    private var clockStart = 0L

    /** The time of the frame shown, counted from the trim start, in nanoseconds. */
    var playbackTime: Long = 0
        private set

    /** The position to seek to, or -1 if no seek is pending. */
    var seekPosition: Long = -1
        private set

    /** The end of the video (the last frame) in nanoseconds, -1 while unknown. */
    var videoEndTime: Long = -1
        private set

    /** The position at which the current playing started, in nanoseconds. */
    var playStartTime: Long = 0
        private set

    /** The position of the playback, in nanoseconds (alias of [playbackPosition]). */
    val currentTime: Long get() = playbackPosition

    /** The duration of the trimmed video in nanoseconds: from the trim's start to its end. */
    val duration: Long
        get() = trimSettings.clampedTime - trimSettings.clampedStartTime

    /** Requests to play: from the position where it lies within the trim range, else from the trim start. */
    fun startVideo() {
        if (!isPlayRequested) {
            isPlayRequested = true
            val start = trimSettings.clampedStartTime
            val end = trimSettings.clampedTime
            playStartTime = if (end > start && (position < start || position >= end)) start else position
            clockStart = System.nanoTime()
            notifyStateChanged("VideoState.REQUEST_PLAY")
        }
    }

    /** Requests to pause. */
    fun stopVideo() {
        if (isPlayRequested) {
            position = playbackPosition
            isPlayRequested = false
            notifyStateChanged("VideoState.REQUEST_PAUSE")
        }
    }

    fun getVideoDuration(): Long = videoEndTime

    fun setVideoEndTime(timeInNs: Long) {
        videoEndTime = timeInNs
        notifyStateChanged("VideoState.VIDEO_LENGTH")
    }

    /** The renderer tells the position of the frame it shows. */
    fun setPlaybackTime(timeInNs: Long) {
        playbackTime = timeInNs
        notifyStateChanged("VideoState.PLAYBACK_TIME")
    }

    /** Seeks the playback to the given position. */
    fun setPosition(timeInNs: Long) {
        seekPosition = timeInNs
        position = timeInNs
        playStartTime = timeInNs
        clockStart = System.nanoTime()
        notifyStateChanged("VideoState.SEEK")
    }

    /** Takes the pending seek; returns the position to seek to or -1. */
    fun prepare(): Long = seekPosition.also { seekPosition = -1 }
}
