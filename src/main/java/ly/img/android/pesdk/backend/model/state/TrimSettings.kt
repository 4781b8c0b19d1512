package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import java.util.concurrent.TimeUnit

import kotlin.math.max
import kotlin.math.min

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TimeUtils

import tools.ToolType

open class TrimSettings : ImglySettings {

    private val forceTrimMode by SettingDelegate(
            ForceTrim.SILENT, ForceTrim::class.java, RevertStrategy.NONE, true,
            arrayOf(), ToolType.TRIM, null, null, null, null)
    /**
     * Return true if the user has muted his video
     */
    val isMuted by SettingDelegate(
            false, Boolean::class.javaObjectType, RevertStrategy.NONE, true,
            arrayOf("TrimSettings.MUTE_STATE"), null, null, null, null, null)
    private var allowEndFrameShiftingValue by SettingDelegate(
            false, Boolean::class.javaObjectType, RevertStrategy.NONE, true,
            arrayOf("TrimSettings.MUTE_STATE"), null, null, null, null, null)

    private var startTimeValue by SettingDelegate(
            0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("TrimSettings.START_TIME"), ToolType.TRIM, null, null, null, null)
    /**
     * -1 marks an unset end. clampedTime then reads it as the video end, and onRelease restores
     * it.
     */
    private var endTimeValue by SettingDelegate(
            -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("TrimSettings.END_TIME"), ToolType.TRIM, null, null, null, null)

    val videoDuration: Long
        get() {
            val videoState = getStateModel(VideoState::class.java)
            return videoState.getVideoDuration()
        }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Set the end time in a limited range
     *
     * Value will be clamped
     *
     * @param timeNS the end time in range from start time to current media end time. | or -1 media duration - 1
     */
    fun setEndTimeLimited(timeNS: Long) {
        var time = timeNS
        when {
            // Zero or negative values are stored unclamped, so -1 can bring back the unset state.
            // Storing the same value again returns early.
            time <= 0 -> if (endTimeValue == timeNS) {
                return
            }
            // With end-frame shifting the end is kept as given. Only the start is re-clamped,
            // against the end stored before this call.
            allowEndFrameShiftingValue -> {
                // move start time as needed
                startTimeValue = clampedStartTime
            }
            else -> {
                val startTime = startTimeValue
                // A negative duration counts as unknown, so no upper bound applies.
                val maxDuration = videoDuration.takeIf { it >= 0 } ?: Long.MAX_VALUE

                // The result keeps end - start between the minimal and maximal trim length, capped
                // at the duration. Example: start 1s, min 0.5s, max 10s, duration 8s gives
                // 1.5s..8s.
                time = MathUtils.clamp(
                        time,
                        min(startTime + minimalTrimLength, maxDuration),
                        min(startTime + maximumTrimLength, maxDuration))
            }
        }

        endTimeValue = time
    }

    /**
     * Set the start time in a limited range
     *
     * Value will be clamped
     *
     * @param timeNS the start time in range from Zero to current media end time. | or  media duration - 1
     */
    fun setStartTimeLimited(timeNS: Long) {
        val time = if (!allowEndFrameShiftingValue) {
            val clampedTime = clampedTime
            // This mirrors setEndTimeLimited with a floor of 0. Example: end 6s, max 4s, min 0.5s
            // gives 2s..5.5s.
            MathUtils.clamp(
                    timeNS,
                    max(clampedTime - maximumTrimLength, 0),
                    max(clampedTime - minimalTrimLength, 0))
        } else timeNS

        startTimeValue = time
    }

    /**
     * Use this method to set a trim range
     *
     * @param offset the offset of the video stream
     * @param length the time duration of the video stream
     * @param unit the time unit
     */
    fun setTrimRange(offset: Long, length: Long, unit: TimeUnit) {
        val offsetInNs = TimeUtils.convert(offset, unit, TimeUnit.NANOSECONDS)
        val lengthInNs = TimeUtils.convert(length, unit, TimeUnit.NANOSECONDS)
        val videoDurationInNs = videoDuration

        // The start is pulled back so that start + length fits in the video. Example: offset 9s,
        // length 3s, duration 10s gives start 7s.
        val start = min(offsetInNs, videoDurationInNs - lengthInNs)
        startTimeValue = start
        setEndTimeLimited(start + lengthInNs)
    }

    override fun onRelease() {
        super.onRelease()

        // While the trim tool is active, releasing resets the range to the whole video.
        if (isForceTrimActive(ToolType.TRIM)) {
            startTimeValue = 0
            endTimeValue = -1
        }
    }

    final override fun isForceTrimActive(toolType: ToolType?): Boolean {
        return when (toolType) {
            // A null tool type always counts as active.
            null -> true
            else -> hasFeature(toolType)
        }
    }

    enum class ForceTrim {
        ALWAYS,
        SILENT,
        IF_NEEDED
    }

    ///// Range settings

    private val minimalVideoLengthValue: Long by SettingDelegate(
            500000000L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, false,
            arrayOf("TrimSettings.MIN_TIME"), ToolType.TRIM, null, null, null, null)

    /**
     * The maximal time of video cut in nanoseconds
     *
     * Use -1 to disable this feature
     */
    private val maximumVideoLengthInNanosecondsValue: Long by SettingDelegate(
            -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, false,
            arrayOf("TrimSettings.MAX_TIME"), ToolType.TRIM, null, null, null, null)

    val minimalTrimLength: Long
        get() = minimalVideoLengthValue

    /**
     * A positive maximum is clamped to min..duration. Zero or -1 means the whole video.
     */
    val maximumTrimLength: Long
        get() = maximumVideoLengthInNanosecondsValue.let { length ->
            if (length > 0) MathUtils.clamp(length, minimalVideoLengthValue, videoDuration)
            else videoDuration
        }

    val clampedTime: Long
        get() {
            // A duration of 1 or less counts as unknown and removes the cap.
            val durationNS = videoDuration.takeIf { it > 1 } ?: Long.MAX_VALUE
            val start = startTimeValue
            var end = endTimeValue

            // Set the end frame on first call
            if (end <= 0) {
                end = videoDuration
                if (maximumVideoLengthInNanosecondsValue != -1L) {
                    setEndTimeLimited(end)
                }
            }

            return MathUtils.clamp(end,
                    min(start + minimalTrimLength, durationNS),
                    min(start + maximumTrimLength, durationNS))
        }

    val clampedStartTime: Long
        get() {
            // The end is clamped first, so the start is then bounded against a valid end.
            val end = clampedTime
            val start = startTimeValue
            return MathUtils.clamp(
                    start,
                    max(end - maximumTrimLength, 0),
                    max(end - minimalTrimLength, 0))
        }

    constructor() : this(null)

    constructor(parcel: Parcel?) : super(parcel)

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<TrimSettings> {
            override fun createFromParcel(source: Parcel): TrimSettings {
                return TrimSettings(source)
            }

            override fun newArray(size: Int): Array<TrimSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
