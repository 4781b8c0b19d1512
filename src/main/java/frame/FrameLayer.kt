package frame

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * One side of a frame: an optional piece at its start (top or left), the middle piece that fills
 * the side as [tileMode] says, and an optional piece at its end (bottom or right).
 */
class FrameLayer(
    val startSource: ImageSource?,
    val midSource: ImageSource,
    val tileMode: TileMode,
    val endSource: ImageSource?
) : Parcelable {

    /**
     * A side made of its middle piece alone.
     */
    constructor(midSource: ImageSource, tileMode: TileMode) : this(null, midSource, tileMode, null)

    private constructor(parcel: Parcel) : this(
        parcel.readParcelable(ImageSource::class.java.classLoader),
        parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!,
        TileMode.values()[parcel.readInt()],
        parcel.readParcelable(ImageSource::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(startSource, flags)
        dest.writeParcelable(midSource, flags)
        dest.writeInt(tileMode.ordinal)
        dest.writeParcelable(endSource, flags)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FrameLayer) return false
        return startSource == other.startSource && midSource == other.midSource
            && tileMode == other.tileMode && endSource == other.endSource
    }

    override fun hashCode(): Int = (startSource?.hashCode() ?: 0) * 31 + midSource.hashCode()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FrameLayer> = object : Parcelable.Creator<FrameLayer> {
            override fun createFromParcel(source: Parcel) = FrameLayer(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameLayer>(size)
        }
    }
}
