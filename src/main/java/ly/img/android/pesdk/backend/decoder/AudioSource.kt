package ly.img.android.pesdk.backend.decoder

import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import core.AppContext
import extensions.MediaFormatUtils
import java.nio.ByteOrder

/**
 * The sound of a media file (an audio file or the audio track of a video), read through a
 * [MediaExtractor] on its first audio track.
 */
class AudioSource private constructor(val uri: Uri?) : Parcelable {

    private var formatInfo: FormatInfo? = null

    /** Opens the source with its first audio track selected, or null if it has none. */
    fun createMediaExtractor(): MediaExtractor? {
        val uri = uri ?: return null
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(AppContext.get(), uri, null)
            for (track in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(track)
                if (format.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                    extractor.selectTrack(track)
                    formatInfo = parseFormatInfo(format, track)
                    return extractor
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        extractor.release()
        return null
    }

    fun fetchFormatInfo(): FormatInfo? {
        if (formatInfo == null) {
            createMediaExtractor()?.release()
        }
        return formatInfo
    }

    fun isValidMediaFile(): Boolean = fetchFormatInfo() != null

    override fun equals(other: Any?) = other is AudioSource && other.uri == uri

    override fun hashCode() = uri?.hashCode() ?: 0

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
    }

    /** The format of an audio track; [native] is the format it was read from. */
    class FormatInfo(
        val native: MediaFormat,
        val trackIndex: Int,
        val mimeType: String,
        val sampleRate: Int,
        val channelCount: Int,
        val bufferSize: Int,
        val durationInNanoseconds: Long
    )

    companion object {
        /** Byte order of the PCM samples the decoders give. */
        @JvmField
        val PCM_BYTE_ORDER: ByteOrder = ByteOrder.nativeOrder()

        @JvmStatic
        fun create(uri: Uri) = AudioSource(uri)

        /** The sound of a video (none for a composition, which has no media). */
        @JvmStatic
        fun create(videoSource: VideoSource) = AudioSource(
            if (videoSource.sourceType == VideoSource.SOURCE_TYPE.EMPTY) null else videoSource.sourceAsUri
        )

        @JvmStatic
        fun parseFormatInfo(format: MediaFormat, trackIndex: Int) = FormatInfo(
            format,
            trackIndex,
            MediaFormatUtils.getString(format, MediaFormat.KEY_MIME, "audio/raw"),
            MediaFormatUtils.getInt(format, MediaFormat.KEY_SAMPLE_RATE, 44100),
            MediaFormatUtils.getInt(format, MediaFormat.KEY_CHANNEL_COUNT, 2),
            MediaFormatUtils.getInt(format, MediaFormat.KEY_MAX_INPUT_SIZE, 8192),
            MediaFormatUtils.getLong(format, MediaFormat.KEY_DURATION, 0L) * 1000L
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioSource> {
            override fun createFromParcel(parcel: Parcel) =
                AudioSource(parcel.readParcelable<Uri>(Uri::class.java.classLoader))

            override fun newArray(size: Int): Array<AudioSource?> = arrayOfNulls(size)
        }
    }
}
