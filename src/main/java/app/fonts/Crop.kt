/*
 * Holds a crop asset's two ratio ints and its mask flag, derives from them whether the ratio is
 * free and its decimal value, and parcels the three fields after the Asset base fields in a fixed
 * order.
 */
package app.fonts

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.math.MathContext

/**
 * A crop aspect: the ratio [ratioX] : [ratioY], or a free ratio when either is 0; a mask crop is
 * cut round.
 */
class Crop : Asset {
    val ratioX: Int
    val ratioY: Int
    val isMask: Boolean

    /**
     * Any value at or below 0 makes the ratio free, e.g. 0:0 or 4:-3, while for 16:9 aspectRatio
     * divides to 1.777777777777778 at DECIMAL64 precision.
     */
    val isOpenRatio: Boolean
        get() = ratioX <= 0 || ratioY <= 0

    /**
     * ratioX / ratioY; 1 for a free ratio.
     */
    val aspectRatio: BigDecimal
        get() = if (isOpenRatio) BigDecimal.ONE
        else BigDecimal(ratioX).divide(BigDecimal(ratioY), MathContext.DECIMAL64)

    override val assetClass: Class<out Asset>
        get() = Crop::class.java

    constructor(id: String, ratioX: Int, ratioY: Int, isMask: Boolean) : super(id) {
        this.ratioX = ratioX
        this.ratioY = ratioY
        this.isMask = isMask
    }

    private constructor(parcel: Parcel) : super(parcel) {
        // Reads the fields in the same order that writeToParcel writes them: ratioX, then ratioY,
        // then the mask byte.
        ratioX = parcel.readInt()
        ratioY = parcel.readInt()
        isMask = parcel.readByte() == 1.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(ratioX)
        dest.writeInt(ratioY)
        dest.writeByte((if (isMask) 1 else 0).toByte())
    }

    companion object {
        @JvmField
        val FREE_CROP = Crop("imgly_crop_free", 0, 0, false)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Crop> {
            override fun createFromParcel(source: Parcel) = Crop(source)
            override fun newArray(size: Int) = arrayOfNulls<Crop>(size)
        }
    }
}
