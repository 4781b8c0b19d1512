package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import app.editor.brush.StickerRenderer
import app.fonts.StickerAsset
import app.fonts.StickerGroupAsset
import bitmap.MaskState
import ly.img.android.pesdk.backend.layer.base.LayerBehavior
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * An image sticker on the image: its [StickerAsset], drawn by a [StickerRenderer], placed, coloured
 * and adjusted through [SpriteLayerSettings]. The options panel toggles the removal of the
 * sticker's background ([isFlipped], option 15) once a mask of its foreground was found.
 */
open class ImageStickerLayerSettings(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {
    private var stickerAssetValue: StickerAsset? by SettingDelegate<StickerAsset?>(
        null, StickerAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("ImageStickerLayerSettings.CONFIG"),
        null, null, null, null, null
    )
    private var stickerSizeValue: Double by SettingDelegate(
        0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    private var aspectValue: Double by SettingDelegate(
        1.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    private var variantIndex: Int by SettingDelegate(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )

    /**
     * Whether the background of the sticker is removed through its mask.
     */
    var isFlipped: Boolean by SettingDelegate(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ImageStickerLayerSettings.REMOVE_BACKGROUND"),
        null, null, null, null, null
    )

    /**
     * Whether a mask of the sticker's foreground was found; not kept in the history.
     */
    var maskState: MaskState = MaskState.UNKNOWN
        set(value) {
            field = value
            when (value) {
                MaskState.YES -> notifyStateChanged("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED")
                MaskState.NO -> notifyStateChanged("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")
                MaskState.UNKNOWN -> {}
            }
        }

    constructor(sticker: StickerAsset) : this() {
        stickerAssetValue = sticker
    }

    /**
     * The sticker shown: for a group, its current variant.
     */
    val stickerAsset: StickerAsset
        get() = stickerAssetValue!!.let { if (it is StickerGroupAsset) it.getAsset(variantIndex) else it }

    /**
     * Replaces the sticker, keeping place, colours and adjustments.
     */
    fun setSticker(sticker: StickerAsset) {
        variantIndex = 0
        stickerAssetValue = sticker
    }

    /**
     * Whether a tap on the selected sticker switches to another variant of its group.
     */
    /**
     * Makes the sticker's content again, e.g. a smart sticker whose data changed: the renderer
     * reloads it on the CONFIG event.
     */
    fun updateContent() {
        notifyStateChanged("ImageStickerLayerSettings.CONFIG")
    }

    fun hasVariants(): Boolean = stickerAssetValue!!.variantCount > 1

    fun switchVariant() {
        variantIndex = (variantIndex + 1) % stickerAssetValue!!.variantCount
        notifyStateChanged("ImageStickerLayerSettings.CONFIG")
    }

    fun flip() {
        isFlipped = !isFlipped
    }

    /**
     * The size of the sticker relative to the shorter side of the image.
     */
    val stickerSize: Double
        get() = stickerSizeValue

    fun setPosition(x: Double, y: Double, rotation: Float, size: Double): ImageStickerLayerSettings {
        hasInitialPosition = true
        normalizedXValue = x
        normalizedYValue = y
        rotationValue = rotation
        stickerSizeValue = size
        notifyStateChanged("ImageStickerLayerSettings.SpriteLayer.POSITION")
        notifyStateChanged("ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    /**
     * The width to height ratio of the sticker's image.
     */
    fun setStickerAspect(aspect: Double) {
        aspectValue = aspect
    }

    override fun getPrefixedEvent(event: String): String = "ImageStickerLayerSettings.$event"

    override fun needsLayer(): Boolean = true

    override fun createLayer(): LayerBehavior = StickerRenderer(stateHandler, this)

    override fun getLayerName(): String = "imgly_tool_sticker_options"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageStickerLayerSettings> = object : Parcelable.Creator<ImageStickerLayerSettings> {
            override fun createFromParcel(source: Parcel) = ImageStickerLayerSettings(source)

            override fun newArray(size: Int) = arrayOfNulls<ImageStickerLayerSettings>(size)
        }
    }
}
