/*
 * Wraps one video, given as a raw resource, an asset or content URI, or a synthetic "composition"
 * format, and opens Android media readers on it. The video is probed with MediaExtractor and
 * MediaMetadataRetriever, and the results are cached lazily as FormatInfo and Metadata.
 * createMediaExtractor is the central path: it sets validContainer and hasVideoTrack and can fill
 * videoFormatInfo, and the later checks reuse these cached flags. The companion builds instances
 * and turns MediaFormat keys into FormatInfo. Parcelling writes and reads the fields in one fixed
 * order.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import core.AppContext
import extensions.MediaFormatUtils
import extensions.readLazy
import extensions.writeLazy
import geometry.Size2
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.UriUtils
import ly.img.android.pesdk.utils.convert
import ly.img.android.pesdk.utils.createLazyValue
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * A `VideoSource` represents a video over a decoder
 *
 */
class VideoSource : Parcelable {

    /**
     * type of SOURCE
     */
    lateinit var sourceType: SOURCE_TYPE

    /**
     * Stays null until createMediaExtractor or createMetadataRetriever has tried to open the
     * source, then records whether setDataSource succeeded; isValidMediaFile reads it.
     */
    private var validContainer: Boolean? = null

    /**
     * Http headers for uri sources.
     *
     * @see Uri
     */
    private val headers = mutableMapOf<String, String>()
    internal var resourceId: Int = 0
    internal var uri: Uri? = null

    /**
     * Computed on first access. NONE and EMPTY sources get a placeholder with bitrate -1, and no
     * retriever is opened for them.
     */
    private val metadata = createLazyValue {
        // A composition (EMPTY) has no media to probe either.
        if (sourceType == SOURCE_TYPE.NONE || sourceType == SOURCE_TYPE.EMPTY) {
            Metadata(null, -1, "[NO-SOURCE]")
        } else {
            createMetadataRetriever().use {
                val artist = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                // A missing or non-numeric bitrate string becomes -1, so callers can test for that
                // value instead of catching a parse error.
                val bitrate =
                    try {
                        it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toInt()
                    } catch (e: Exception) {
                        null
                    } ?: -1
                // Title falls back in this order: the container title tag, then the URI path, then
                // the resource name for resource-based sources.
                val title = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) ?: uri?.path
                ?: BitmapUtils.getResourceName(this@VideoSource.resourceId)

                Metadata(artist, bitrate, title)
            }
        }
    }
    /**
     * Opens a throwaway extractor only to read the first video track's format, and releases it in
     * finally even when parsing throws. Opening the extractor can already store a value here as a
     * side effect. The result is null when no extractor could be produced, for example when there
     * is no video track.
     */
    private val videoFormatInfo = createLazyValue<FormatInfo?> {
        val mediaExtractor: MediaExtractor? = createMediaExtractor()
        if (mediaExtractor != null) {
            try {
                readFormatInfoFromHeader(mediaExtractor)
            } finally {
                mediaExtractor.release()
            }
        } else {
            null
        }
    }

    /**
     * Tri-state flag: null means not yet probed. Once it is false, createMediaExtractor returns
     * null without trying again.
     */
    private var hasVideoTrack: Boolean? = null

    /**
     * A resource id of 0 marks the source as NONE, so it is never opened and its metadata is the
     * placeholder.
     */
    private constructor(resourceId: Int) {
        sourceType = if (resourceId == 0) {
            SOURCE_TYPE.NONE
        } else {
            SOURCE_TYPE.RESOURCE
        }
        this.resourceId = resourceId
    }

    /**
     * Asset URIs are kept apart from other URIs because they must be opened through an asset file
     * descriptor. Headers are copied only when they are given.
     */
    private constructor(uri: Uri, headers: Map<String, String>? = null) {
        sourceType = if (UriUtils.isAssetUri(uri)) {
            SOURCE_TYPE.ASSET
        } else {
            SOURCE_TYPE.URI
        }
        this.uri = uri
        when {
            headers != null -> this.headers.putAll(headers)
        }
    }

    /**
     * A composition has no media behind it. hasVideoTrack is preset to false so
     * createMediaExtractor never runs, and the format info is taken straight from the given
     * MediaFormat with track index -1.
     */
    private constructor(format: MediaFormat) {
        sourceType = SOURCE_TYPE.EMPTY
        hasVideoTrack = false

        videoFormatInfo.value = parseFormatInfo(format, -1)
    }

    fun fetchMetadata(): Metadata {
        return metadata.value
    }

    fun fetchFormatInfo(): FormatInfo? {
        return videoFormatInfo.value
    }

    fun fetchBitrate(): Int {
        val bitRate = metadata.value.bitrate
        return bitRate
    }

    fun hasResourceId(): Boolean {
        return sourceType == SOURCE_TYPE.RESOURCE
    }

    fun isValidMediaFile(): Boolean {
        // The name on the right side resolves to the property, not this local. The property is
        // read again after createMediaExtractor has updated it, and the extractor is released at
        // once because only the flag is needed.
        val validContainer: Boolean? = validContainer
                ?: createMediaExtractor().let {
                    try {
                        validContainer
                    } finally {
                        it?.release()
                    }
                }

        return validContainer ?: false
    }

    /**
     * Checks if the VideoSource contains video data
     * @return True if the VideoSource contains video data
     */
    fun hasVideo(): Boolean {
        // If createMediaExtractor returns null, no track was found and the result is false.
        // Otherwise the flag it just set to true is read and the extractor is released.
        val hasVideoTrack: Boolean? = hasVideoTrack
                ?: createMediaExtractor()?.let {
                    try {
                        hasVideoTrack
                    } finally {
                        it.release()
                    }
                }

        return hasVideoTrack ?: false
    }

    fun createMediaExtractor(): MediaExtractor? {
        // The normalized URI is written back to the field, so later calls and equals see the
        // normalized form.
        uri = uri?.let { UriUtils.normalize(it) }

        var videoTrackFound = false
        // Skips opening entirely for sources with no media, or once an earlier probe found no
        // video track. In that case it falls through and returns null.
        if (hasVideoTrack != false && sourceType != SOURCE_TYPE.NONE && sourceType != SOURCE_TYPE.EMPTY) {
            val mediaExtractor = MediaExtractor()
            try {
                when (sourceType) {
                    SOURCE_TYPE.RESOURCE -> resources.openRawResourceFd(resourceId).use { fd ->
                        mediaExtractor.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                    }
                    SOURCE_TYPE.ASSET -> uri?.let {
                        UriUtils
                                .openAssetFd(it)?.use { fd ->
                                    mediaExtractor.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                                }
                    }
                    // For an empty URI, no data source is set, and the track scan below is skipped
                    // too.
                    SOURCE_TYPE.URI -> if (uri != Uri.EMPTY) mediaExtractor.setDataSource(AppContext.get(), uri!!, this.headers)
                    SOURCE_TYPE.NONE -> throw RuntimeException("Should not happen")
                    else -> {
                    }
                }

                // Picks only the first track whose MIME type starts with "video/", selects it on
                // the extractor, and caches its format. Any later video tracks are ignored.
                if (uri != Uri.EMPTY) {
                    for (track in 0 until mediaExtractor.trackCount) {
                        val videoFormat = mediaExtractor.getTrackFormat(track)
                        if (videoFormat.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true) {
                            mediaExtractor.selectTrack(track)
                            videoFormatInfo.value = parseFormatInfo(videoFormat, track)
                            videoTrackFound = true
                            break
                        }
                    }
                }

                // Reached even when no video track was found, so a readable container that holds
                // only audio still counts as valid.
                validContainer = true
            } catch (e: Exception) {
                // The exception is printed and swallowed. The code then continues to the track
                // check, where videoTrackFound is still false, so the extractor is released and
                // null is returned.
                validContainer = false
                e.printStackTrace()
            }

            when {
                // Only in this branch is ownership of the extractor passed to the caller, who must
                // release it. In every other case it is released here.
                videoTrackFound -> {
                    hasVideoTrack = true
                    return mediaExtractor
                }
                else -> {
                    hasVideoTrack = false
                    mediaExtractor.release()
                }
            }
        }
        return null
    }

    /**
     * Unlike createMediaExtractor, failures here are rethrown after the retriever is released, so
     * the caller gets either a retriever with a data source set or an exception.
     */
    fun createMetadataRetriever(): MediaMetadataRetriever =
            MediaMetadataRetriever().also { metadataRetriever ->
                uri = uri?.let { UriUtils.normalize(it) }

                try {
                    when (sourceType) {
                        SOURCE_TYPE.RESOURCE -> resources.openRawResourceFd(resourceId).use { fd ->
                            metadataRetriever.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                        }
                        SOURCE_TYPE.ASSET -> uri?.let {
                            UriUtils.openAssetFd(it)?.use { fd ->
                                metadataRetriever.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                            }
                        }
                        // Ordinary URIs go through the app context. A null URI, or one UriUtils
                        // marks as special, is passed as a string together with the HTTP headers.
                        SOURCE_TYPE.URI -> {
                            if (uri != null && !UriUtils.isSpecialUri(uri!!)) {
                                metadataRetriever.setDataSource(AppContext.get(), uri!!)
                            } else {
                                metadataRetriever.setDataSource(uri?.toString(), headers)
                            }
                        }
                        else -> {
                        }
                    }
                    validContainer = true
                } catch (e: Exception) {
                    validContainer = false
                    metadataRetriever.release()
                    throw e
                }
            }

    /**
     * Get [ImageSource] at the time code
     *
     * @param atTimeInUs the time code in microseconds, by default the middle of the video
     * @return the ImageSource of the frame at the time code
     */
    fun getThumbnailImageSource(atTimeInUs: Long = videoFormatInfo.value?.durationInUs?.div(2L) ?: 0L): ImageSource =
            ImageSource.create(this, atTimeInUs.convert(TimeUnit.MICROSECONDS, TimeUnit.MILLISECONDS).toInt())

    /**
     * Return the Uri of the video
     *
     * @see Uri
     */
    val sourceAsUri: Uri
        get() = when (sourceType) {
            SOURCE_TYPE.RESOURCE -> Decoder.resourceToUri(AppContext.getAppResource(), resourceId)
            SOURCE_TYPE.ASSET -> uri!!
            SOURCE_TYPE.URI -> uri!!
            // A composition is turned back into a URI made from its width, height and frame rate
            // rounded to an integer. If no format info is present, Uri.EMPTY is used instead.
            SOURCE_TYPE.EMPTY -> videoFormatInfo.value?.let { LoadSettings.createVideoCompositionUri(it.width, it.height, it.frameRate.roundToInt()) }
                    ?: Uri.EMPTY
            SOURCE_TYPE.NONE -> Uri.EMPTY
        }

    /**
     * The SOURCE_TYPE of VideoSource
     */
    enum class SOURCE_TYPE {
        /**
         * The ordinal is what gets parcelled, so reordering or inserting entries changes how
         * already-written parcels are read back.
         */
        RESOURCE, EMPTY, ASSET, URI, NONE
    }

    /**
     * A class that contains meta data
     */
    class Metadata(
            val artist: String?,
            val bitrate: Int,
            val title: String
    ) : Parcelable {

        /**
         * Field order must match writeToParcel. Title is read with a non-null assertion, because
         * the constructor always stores a non-null title.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(artist)
            parcel.writeInt(bitrate)
            parcel.writeString(title)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Metadata> = object : Parcelable.Creator<Metadata> {
                override fun createFromParcel(parcel: Parcel): Metadata = Metadata(parcel)

                override fun newArray(size: Int): Array<Metadata?> = arrayOfNulls(size)
            }

        }
    }

    /**
     * Holds the decoded parameters of the chosen video track. format keeps the original
     * MediaFormat when there is one. A copy restored from a parcel has none, and native rebuilds
     * it.
     */
    class FormatInfo(
            val rotation: Int,
            val width: Int,
            val height: Int,
            val mimeType: String,
            val bufferSize: Int,
            val trackIndex: Int,
            val frameRate: Double,
            val keyFrameIntervalInUs: Long,
            val durationInUs: Long,
            format: MediaFormat?
    ) : Parcelable {

        /**
         * Named arguments let this order follow the write order, which writes duration before key
         * frame interval, even though the primary constructor lists them the other way round.
         */
        constructor(parcel: Parcel) : this(
                rotation = parcel.readInt(),
                width = parcel.readInt(),
                height = parcel.readInt(),
                mimeType = parcel.readString()!!,
                bufferSize = parcel.readInt(),
                trackIndex = parcel.readInt(),
                frameRate = parcel.readDouble(),
                durationInUs = parcel.readLong(),
                keyFrameIntervalInUs = parcel.readLong(),
                format = null
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(rotation)
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeString(mimeType)
            parcel.writeInt(bufferSize)
            parcel.writeInt(trackIndex)
            parcel.writeDouble(frameRate)
            parcel.writeLong(durationInUs)
            parcel.writeLong(keyFrameIntervalInUs)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<FormatInfo> {
                override fun createFromParcel(parcel: Parcel): FormatInfo {
                    return FormatInfo(parcel)
                }

                override fun newArray(size: Int): Array<FormatInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }

        val size = Size2(width, height)
        /**
         * Rotations that are not a multiple of 180 swap the sides: 1920x1080 with rotation 90
         * gives 1080x1920. aspect is taken from the unrotated size.
         */
        val rotatedSize = if (rotation % 180 == 0) Size2(width, height) else Size2(height, width)
        val aspect = size.aspect

        val durationInSec = durationInUs.convert(TimeUnit.MICROSECONDS, TimeUnit.SECONDS)
        val durationInNano = durationInUs.convert(TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)

        val native = format ?: MediaFormat.createVideoFormat(mimeType, width, height).apply {
            MediaFormatUtils.setLong(this, MediaFormat.KEY_DURATION, durationInUs)
            MediaFormatUtils.setInt(this, KEY_ROTATION, rotation)
            // bufferSize was doubled in parseFormatInfo, so halving it restores the container's
            // max input size: 65536 becomes 32768.
            MediaFormatUtils.setInt(this, MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize / 2)
        }
    }

    /**
     * The describeContents
     *
     * @see Parcelable sec:describeContents
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Equality and hashCode compare only resourceId and uri; sourceType, headers and cached
        // info are not part of them.
        other as? VideoSource ?: return false

        if (resourceId != other.resourceId) return false
        if (uri != other.uri) return false

        return true
    }

    override fun hashCode(): Int {
        var result = resourceId
        result = 31 * result + (uri?.hashCode() ?: 0)
        return result
    }

    /**
     * Parcel the VideoSource
     *
     * @see Parcelable sec:writeToParcel
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // This write order is the parcel layout that the protected Parcel constructor reads back
        // field by field.
        writeInt(sourceType.ordinal)
        writeInt(resourceId)
        writeParcelable(UriUtils.prepareForParcel(uri), flags)
        writeInt(headers.size)
        headers.forEach {
            writeString(it.key)
            writeString(it.value)
        }
        // The lazy values are parcelled too, so a restored instance can carry its cached format
        // and metadata without probing the media again.
        writeLazy(videoFormatInfo, flags)
        writeLazy(metadata, flags)
    }


    companion object {

        private const val KEY_ROTATION = "rotation-degrees"

        const val DEFAULT_FPS = 60.0

        private val resources: Resources
            get() = AppContext.getAppResource()

        /**
         * Multiplies nanoseconds by frames per second and converts the product to seconds, which
         * yields a frame count: 2_000_000_000 ns at 30 fps gives 60_000_000_000, then 60 frames.
         */
        fun durationInNanoToFrame(durationInNano: Long, frameRate: Double): Int {
            return (durationInNano * frameRate).roundToLong().convert(TimeUnit.NANOSECONDS, TimeUnit.SECONDS).toInt()
        }

        /**
         * Goes to frames and back, so the duration lands on a frame boundary according to how
         * durationInNanoToFrame turns the product into a whole count.
         */
        fun durationSnapToFrame(durationInNano: Long, frameRate: Double): Long {
            return framesDurationInNano(durationInNanoToFrame(durationInNano, frameRate), frameRate)
        }

        /**
         * Inverse of the frame count: 60 frames at 30 fps is 60_000_000_000 / 30 = 2_000_000_000
         * ns, rounded to the nearest nanosecond.
         */
        fun framesDurationInNano(frames: Int, frameRate: Double): Long {
            return (frames.convert(TimeUnit.SECONDS, TimeUnit.NANOSECONDS) / frameRate).roundToLong()
        }

        /**
         * Create a VideoSource from a resource
         *
         * @param resourceId Resource id of the video
         * @return A VideoSource based on the resource
         */
        @JvmStatic
        fun create(resourceId: Int): VideoSource {
            return VideoSource(resourceId)
        }

        /**
         * Create a VideoSource with a uri
         *
         * @param uri the uri
         * @return A VideoSource
         */
        @JvmStatic
        @JvmOverloads
        fun create(uri: Uri, headers: Map<String, String>? = null) = if (uri.scheme?.uppercase(Locale.ROOT) == "VESDK") {
            // A scheme of "vesdk", matched in any case, describes a composition rather than a
            // file. All three query parameters are required, and a missing one throws.
            val width = UriUtils.getIntQueryParam(uri, "width")
                    ?: throw RuntimeException("Empty Source URI has not width parameter")
            val height = UriUtils.getIntQueryParam(uri, "height")
                    ?: throw RuntimeException("Empty Source URI has not height parameter")
            val frameRate = UriUtils.getIntQueryParam(uri, "fps")
                    ?: throw RuntimeException("Empty Source URI has not fps parameter")
            createComposition(width, height, frameRate)
        } else {
            VideoSource(uri, headers)
        }

        /**
         * Create a VideoSource from a file
         *
         * @param file the file
         * @return A VideoSource
         */
        @JvmStatic
        fun create(file: File): VideoSource {
            return VideoSource(Uri.fromFile(file))
        }

        @JvmStatic
        fun createComposition(width: Int, height: Int, frameRate: Int = DEFAULT_FPS.roundToInt()): VideoSource {
            // The format has no duration key, so parseFormatInfo later gives it a duration of 0
            // and the default buffer size.
            val format = MediaFormat.createVideoFormat("video/composition", width, height).apply {
                setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                setInteger(KEY_ROTATION, 0)
            }
            return VideoSource(format)
        }

        /**
         * Missing keys get defaults: rotation 0, size 0x0, MIME "UNKNOWN", 30 fps and duration 0.
         */
        fun parseFormatInfo(videoFormat: MediaFormat, trackIndex: Int) = videoFormat.run {
            val rotation = MediaFormatUtils.getInt(this, KEY_ROTATION, 0)
            val width = MediaFormatUtils.getInt(this, MediaFormat.KEY_WIDTH, 0)
            val height = MediaFormatUtils.getInt(this, MediaFormat.KEY_HEIGHT, 0)
            val mimeType = MediaFormatUtils.getString(this, MediaFormat.KEY_MIME, "UNKNOWN")
            val frameRate = MediaFormatUtils.getInt(this, MediaFormat.KEY_FRAME_RATE, 30).toDouble()
            val durationInUs = MediaFormatUtils.getLong(this, MediaFormat.KEY_DURATION, 0.toLong())

            // The key frame interval is read in whole seconds and is at least 1: a value of 0
            // becomes 1 second, stored as 1_000_000 µs.
            val keyFrameIntervalInSec = MediaFormatUtils.getLong(this, MediaFormat.KEY_I_FRAME_INTERVAL, 1).coerceAtLeast(1)
            val keyFrameIntervalInUs = keyFrameIntervalInSec.convert(TimeUnit.SECONDS, TimeUnit.MICROSECONDS)

            // The buffer is twice the container's max input size, or 32 KiB doubled to 65536 when
            // the key is absent.
            val bufferSize = MediaFormatUtils.getInt(this, MediaFormat.KEY_MAX_INPUT_SIZE, 32 * 1024) * 2

            FormatInfo(rotation, width, height, mimeType, bufferSize, trackIndex, frameRate, keyFrameIntervalInUs, durationInUs, this)
        }

        /**
         * Same first-video-track rule as createMediaExtractor, but it only reads the format and
         * neither selects a track nor changes any flags.
         */
        fun readFormatInfoFromHeader(extractor: MediaExtractor): FormatInfo? {
            for (track in 0 until extractor.trackCount) {
                val videoFormat = extractor.getTrackFormat(track)
                if (videoFormat.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true) {
                    return parseFormatInfo(videoFormat, track)
                }
            }

            return null
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoSource> {
            override fun createFromParcel(parcel: Parcel): VideoSource {
                return VideoSource(parcel)
            }

            override fun newArray(size: Int): Array<VideoSource?> {
                return arrayOfNulls(size)
            }
        }
    }

    protected constructor(parcel: Parcel) {
        // Reads in exactly the order writeToParcel wrote. The header count is followed by that
        // many key/value string pairs.
        sourceType = SOURCE_TYPE.values()[parcel.readInt()]
        resourceId = parcel.readInt()
        uri = UriUtils.restore(parcel.readParcelable(Uri::class.java.classLoader!!))

        val size = parcel.readInt()
        if (size > 0) {
            repeat(size) {
                headers[parcel.readString()!!] = parcel.readString()!!
            }
        }
        // Restores the cached lazy values, so the format and metadata written by the sender are
        // available without opening the media again.
        parcel.readLazy(videoFormatInfo, FormatInfo::class.java.classLoader!!)
        parcel.readLazy(metadata, Metadata::class.java.classLoader!!)
    }
}
