/*
 * Describes a text-design banderole as three values: the image, the font identifier and the
 * height-to-width ratio. It carries them across a Parcel and offers four fixed presets.
 * createBounds turns the ratio into a rectangle for a given line width.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import geometry.MultiRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R

/**
 * A banderole: an image that a line's text is set on, in its own font. The image is
 * [heightRatio] times as high as it is wide.
 */
class DesignBlock(
    val imageSource: ImageSource,
    val fontIdentifier: String,
    private val heightRatio: Float
) : Parcelable {

    /**
     * Reads the values in the order writeToParcel writes them. The !! throws if the image or the
     * font identifier comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readFloat()
    )

    /**
     * The image's bounds on a line [width] wide.
     */
    fun createBounds(width: Float): MultiRect =
        MultiRect.obtainPermanentWithBounds(0f, 0f, width, width * heightRatio)

    /**
     * The order here must match the Parcel constructor, or the values are read into the wrong
     * fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(imageSource, flags)
        dest.writeString(fontIdentifier)
        dest.writeFloat(heightRatio)
    }

    override fun describeContents() = 0

    /**
     * With a ratio of 0.3, a 100-wide line gets a 30-high image. CELEBRATE_SECONDARY uses 0.4, so
     * the same line gets a 40-high image.
     */
    companion object {
        @JvmField
        val PRIMARY = DesignBlock(
            ImageSource.create(R.drawable.imgly_text_design_block_primary), "imgly_font_campton_bold", 0.3f
        )

        @JvmField
        val SECONDARY = DesignBlock(
            ImageSource.create(R.drawable.imgly_text_design_block_secondary), "imgly_font_permanent_marker", 0.3f
        )

        @JvmField
        val CELEBRATE_PRIMARY = DesignBlock(
            ImageSource.create(R.drawable.imgly_text_design_block_celebrate_primary), "imgly_font_rasa_regular", 0.3f
        )

        @JvmField
        val CELEBRATE_SECONDARY = DesignBlock(
            ImageSource.create(R.drawable.imgly_text_design_block_celebrate_secondary), "imgly_font_amberlight", 0.4f
        )

        @JvmField
        val CREATOR: Parcelable.Creator<DesignBlock> = object : Parcelable.Creator<DesignBlock> {
            override fun createFromParcel(parcel: Parcel) = DesignBlock(parcel)

            override fun newArray(size: Int) = arrayOfNulls<DesignBlock>(size)
        }
    }
}
