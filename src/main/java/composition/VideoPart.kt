package composition

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * A video to add to a composition, with its trim in the source in nanoseconds (an end of -1 is the
 * end of the video).
 */
class VideoPart @JvmOverloads constructor(
    val videoSource: VideoSource,
    val trimStart: Long = 0,
    val trimEnd: Long = -1
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!,
        parcel.readLong(),
        parcel.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(videoSource, flags)
        dest.writeLong(trimStart)
        dest.writeLong(trimEnd)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoPart> {
            override fun createFromParcel(parcel: Parcel) = VideoPart(parcel)
            override fun newArray(size: Int): Array<VideoPart?> = arrayOfNulls(size)
        }
    }
}
