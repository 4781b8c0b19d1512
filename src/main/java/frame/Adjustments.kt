/*
 * Holds a frame's layout and its four side layers as a parcelable value; the parcel constructor
 * reads the fields in exactly the order writeToParcel writes them: layout as its enum ordinal,
 * then top, left, right and bottom.
 */
package frame

import android.os.Parcel
import android.os.Parcelable

/**
 * The look of a frame made of pieces: the four sides and which of them fit between the others.
 */
class Adjustments(
    val layout: FrameLayout,
    val top: FrameLayer,
    val left: FrameLayer,
    val right: FrameLayer,
    val bottom: FrameLayer
) : Parcelable {

    /**
     * Swapping two of these reads would put one side's layer on another side.
     */
    private constructor(parcel: Parcel) : this(
        FrameLayout.values()[parcel.readInt()],
        readLayer(parcel),
        readLayer(parcel),
        readLayer(parcel),
        readLayer(parcel)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // FrameLayout.values() turns the ordinal back into the layout, which holds only while the
        // enum keeps the same order.
        dest.writeInt(layout.ordinal)
        dest.writeParcelable(top, flags)
        dest.writeParcelable(left, flags)
        dest.writeParcelable(right, flags)
        dest.writeParcelable(bottom, flags)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Adjustments) return false
        return layout == other.layout && top == other.top && left == other.left
            && right == other.right && bottom == other.bottom
    }

    /**
     * Every field hashed here is also compared in equals, so equal adjustments get equal hash
     * codes.
     */
    override fun hashCode(): Int = ((layout.hashCode() * 31 + top.hashCode()) * 31 + left.hashCode()) * 31 + bottom.hashCode()

    companion object {
        // A null layer at this position in the parcel throws a NullPointerException.
        private fun readLayer(parcel: Parcel): FrameLayer =
            parcel.readParcelable(FrameLayer::class.java.classLoader)!!

        @JvmField
        val CREATOR: Parcelable.Creator<Adjustments> = object : Parcelable.Creator<Adjustments> {
            override fun createFromParcel(source: Parcel) = Adjustments(source)
            override fun newArray(size: Int) = arrayOfNulls<Adjustments>(size)
        }
    }
}
