package ly.img.android.pesdk.backend.model.state

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import app.editor.brush.CropOverlayLayer
import app.fonts.Crop
import geometry.MultiRect
import geometry.TransformMatrix
import ly.img.android.pesdk.backend.layer.base.LayerBehavior
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * The crop of the image: which part of the loaded image the editor shows and saves, the aspect it
 * keeps, its rotation and flip. While the transform tool edits it, its layer, the crop overlay, is
 * the selected layer of the preview.
 */
open class TransformSettings : AbsUILayerState {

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
    private var aspectValue: Crop by SettingDelegate(
        Crop.FREE_CROP, Crop::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("TransformSettings.ASPECT")
    )

    /**
     * The aspect the crop keeps. A fixed ratio makes the crop the largest one of that ratio in the
     * middle of the image.
     */
    var aspect: Crop
        get() = aspectValue
        set(value) {
            aspectValue = value
            val size = loadState.getSourceSize()
            if (hasFixedAspect() && size.width > 0 && size.height > 0) {
                val fitted = MultiRect.obtainFitted(getCropAspectRatio(), 1.0, size.width.toDouble(), size.height.toDouble())
                setCropRect(fitted)
                fitted.recycle()
            }
        }

    /**
     * The fine rotation in degrees, -45 to 45 on the tool's slider.
     */
    var angle: Float by SettingDelegate(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TransformSettings.ROTATION")
    )

    /**
     * The turn in whole degrees (0 or 180) that a vertical flip adds to the angle.
     */
    private var orientation: Int by SettingDelegate(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TransformSettings.ROTATION")
    )

    private var horizontalFlip: Boolean by SettingDelegate(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TransformSettings.HORIZONTAL_FLIP")
    )

    /**
     * The rotation of the image in degrees, 0 to 360: the angle and the turn of a vertical flip.
     * The flip is applied after it.
     */
    val rotation: Float
        get() = ((orientation + angle) % 360f + 360f) % 360f

    val isHorizontalFlipped: Boolean
        get() = horizontalFlip

    fun flipHorizontal() {
        horizontalFlip = !horizontalFlip
    }

    /**
     * A vertical flip is a horizontal flip and half a turn.
     */
    fun flipVertical() {
        orientation = (orientation + 180) % 360
        horizontalFlip = !horizontalFlip
    }

    /**
     * Back to a free ratio and the whole image.
     */
    fun resetAspect() {
        aspectValue = Crop.FREE_CROP
        relativeCrop = RectF(0f, 0f, 1f, 1f)
    }

    /**
     * Starts or ends the editing of the crop: the crop overlay is shown and selected, so that the
     * preview hands it the touches, and the preview shows the image uncut meanwhile.
     */
    fun setInEditMode(inEditMode: Boolean) {
        getStateModel(EditorShowState::class.java).isCropping = inEditMode
        if (inEditMode) {
            notifyShowing()
            setSelected(true)
        } else {
            setSelected(false)
            notifyHiding()
        }
    }

    override fun needsLayer(): Boolean = true

    override fun isPersistable(): Boolean = false

    override fun getLayerName(): String? = null

    override fun createLayer(): LayerBehavior = CropOverlayLayer(stateHandler)

    private val loadState by lazy { getStateModel(LoadState::class.java) }

    /**
     * True while the aspect fixes the ratio of the crop.
     */
    fun hasFixedAspect(): Boolean = !aspect.isOpenRatio

    /**
     * The width / height ratio of the aspect.
     */
    fun getCropAspectRatio(): Double = aspect.aspectRatio.toDouble()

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
     * Writes the crop rect, in image pixels and mapped by [matrix], into [rect]. The crop stays
     * upright: the image turns beneath it, so its centre goes where [matrix] puts it and its size
     * scales with [matrix].
     */
    fun getCropRectWithMatrix(rect: MultiRect, matrix: TransformMatrix): MultiRect {
        getCropRectInto(rect)
        val center = floatArrayOf(rect.centerX(), rect.centerY())
        matrix.mapPoints(center)
        val scale = matrix.mapRadius(1f)
        val halfWidth = rect.width() * scale / 2
        val halfHeight = rect.height() * scale / 2
        rect.set(center[0] - halfWidth, center[1] - halfHeight, center[0] + halfWidth, center[1] + halfHeight)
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
        val center = floatArrayOf(rect.centerX(), rect.centerY())
        inverted.mapPoints(center)
        val scale = inverted.mapRadius(1f)
        inverted.recycle()
        val halfWidth = rect.width() * scale / 2
        val halfHeight = rect.height() * scale / 2
        setCropRect(RectF(center[0] - halfWidth, center[1] - halfHeight, center[0] + halfWidth, center[1] + halfHeight))
    }

    /**
     * Moves the crop back into the image, and shrinks it to the image where it is larger. On a
     * turned image the crop is then scaled down about its centre until its corners, turned back
     * onto the image, lie inside it.
     */
    fun limitCropToImage() {
        val crop = RectF(relativeCrop)
        val width = crop.width().coerceAtMost(1f)
        val height = crop.height().coerceAtMost(1f)
        val left = crop.left.coerceIn(0f, 1f - width)
        val top = crop.top.coerceIn(0f, 1f - height)
        crop.set(left, top, left + width, top + height)
        if (rotation % 180f != 0f) {
            val size = loadState.getSourceSize()
            val radians = Math.toRadians(rotation.toDouble())
            val cos = abs(cos(radians)).toFloat()
            val sin = abs(sin(radians)).toFloat()
            // How far the corners of the crop, turned back onto the image, reach from its centre
            val reachX = (crop.width() * size.width * cos + crop.height() * size.height * sin) / 2
            val reachY = (crop.width() * size.width * sin + crop.height() * size.height * cos) / 2
            val scale = minOf(
                1f,
                crop.centerX() * size.width / reachX, (1f - crop.centerX()) * size.width / reachX,
                crop.centerY() * size.height / reachY, (1f - crop.centerY()) * size.height / reachY
            )
            crop.inset(crop.width() * (1f - scale) / 2, crop.height() * (1f - scale) / 2)
        }
        if (crop != relativeCrop) {
            relativeCrop = crop
        }
    }

    /**
     * The transformation of the image pixels before they are cropped: the [rotation] about the
     * centre of the crop, then the horizontal flip. The caller recycles it.
     */
    val transformMatrix: TransformMatrix
        get() {
            val crop = cropRect
            val matrix = TransformMatrix.obtain()
            matrix.setRotate(rotation, crop.centerX(), crop.centerY())
            if (horizontalFlip) matrix.postScale(-1f, 1f, crop.centerX(), crop.centerY())
            crop.recycle()
            return matrix
        }

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel) = TransformSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TransformSettings>(size)
        }
    }
}
