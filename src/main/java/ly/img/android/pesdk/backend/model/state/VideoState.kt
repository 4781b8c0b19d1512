package ly.img.android.pesdk.backend.model.state

import composition.Part
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The playback state of the video that the editor shows: play requests (play/pause), the position
 * on the composition's timeline (in nanoseconds) and the part being shown.
 */
class VideoState : ImglyState() {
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

    /** The position of the last frame shown, in nanoseconds. */
    var playbackPosition: Long = 0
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

    /** The duration of the video in nanoseconds (alias of [getVideoDuration]). */
    val duration: Long get() = getVideoDuration()

    /** Requests to play. */
    fun startVideo() {
        if (!isPlayRequested) {
            isPlayRequested = true
            playStartTime = playbackPosition
            notifyStateChanged("VideoState.REQUEST_PLAY")
        }
    }

    /** Requests to pause. */
    fun stopVideo() {
        if (isPlayRequested) {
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
        playbackPosition = timeInNs
        notifyStateChanged("VideoState.PLAYBACK_TIME")
    }

    /** Seeks the playback to the given position. */
    fun setPosition(timeInNs: Long) {
        seekPosition = timeInNs
        playbackPosition = timeInNs
        notifyStateChanged("VideoState.SEEK")
    }

    /** Takes the pending seek; returns the position to seek to or -1. */
    fun prepare(): Long = seekPosition.also { seekPosition = -1 }
}
