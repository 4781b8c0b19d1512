package ly.img.android.pesdk.backend.model.state

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import app.fonts.Crop
import geometry.MultiRect
import geometry.TransformMatrix
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The crop of the image: which part of the loaded image the editor shows and saves, and the aspect
 * it keeps.
 */
open class TransformSettings : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * The crop as parts of the image size, 0 to 1 from the left and top edges; the whole image by
     * default.
     */
    private var relativeCrop: RectF by SettingDelegate(
        RectF(0f, 0f, 1f, 1f), RectF::class.java, RevertStrategy.CLONE_REVERT, true,
        arrayOf("TransformSettings.CROP_RECT")
    )

    /**
     * The aspect the crop keeps; a free ratio by default.
     */
    var aspect: Crop by SettingDelegate(
        Crop.FREE_CROP, Crop::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("TransformSettings.ASPECT")
    )

    private val loadState by lazy { getStateModel(LoadState::class.java) }

    /**
     * True while the aspect fixes the ratio of the crop.
     */
    fun hasFixedAspect(): Boolean = !aspect.isOpenRatio

    /**
     * The width / height ratio of the aspect.
     */
    fun getAspectRatio(): Double = aspect.aspectRatio.toDouble()

    /**
     * Writes the crop rect, in image pixels, into [rect].
     */
    fun getCropRectInto(rect: MultiRect): MultiRect {
        val size = loadState.getSourceSize()
        val crop = relativeCrop
        rect.set(crop.left * size.width, crop.top * size.height, crop.right * size.width, crop.bottom * size.height)
        return rect
    }

    /**
     * Writes the crop rect, in image pixels and mapped by [matrix], into [rect].
     */
    fun getCropRectWithMatrix(rect: MultiRect, matrix: TransformMatrix): MultiRect {
        getCropRectInto(rect)
        matrix.mapRect(rect)
        return rect
    }

    /**
     * The crop rect in image pixels; the caller recycles it.
     */
    val cropRect: MultiRect
        get() = getCropRectInto(MultiRect.obtainFromDefaultPool())

    /**
     * Sets the crop rect, given in image pixels. It may reach beyond the image until
     * [limitCropToImage].
     */
    fun setCropRect(rect: RectF) {
        val size = loadState.getSourceSize()
        if (size.width <= 0 || size.height <= 0) return
        relativeCrop = RectF(rect.left / size.width, rect.top / size.height, rect.right / size.width, rect.bottom / size.height)
    }

    /**
     * Sets the crop rect from a rect that [matrix] maps the image onto.
     */
    fun setCropRectFromMatrix(matrix: TransformMatrix, rect: RectF) {
        val inverted = matrix.obtainInverted()
        val imageRect = RectF(rect)
        inverted.mapRect(imageRect)
        inverted.recycle()
        setCropRect(imageRect)
    }

    /**
     * Moves the crop back into the image, and shrinks it to the image where it is larger.
     */
    fun limitCropToImage() {
        val crop = RectF(relativeCrop)
        val width = crop.width().coerceAtMost(1f)
        val height = crop.height().coerceAtMost(1f)
        val left = crop.left.coerceIn(0f, 1f - width)
        val top = crop.top.coerceIn(0f, 1f - height)
        crop.set(left, top, left + width, top + height)
        if (crop != relativeCrop) {
            relativeCrop = crop
        }
    }

    /**
     * The transformation of the image pixels before they are cropped (rotation and flips); these
     * settings hold none, so it is the identity. The caller recycles it.
     */
    val transformMatrix: TransformMatrix
        get() = TransformMatrix.obtain()

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel) = TransformSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TransformSettings>(size)
        }
    }
}
