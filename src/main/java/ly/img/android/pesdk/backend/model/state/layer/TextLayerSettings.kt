package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import app.editor.brush.TextLayerRenderer
import assets.TextContent
import ly.img.android.pesdk.backend.layer.base.LayerBehavior
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * A text on the image: its [TextContent] (text, alignment, font, colours), placed like a sprite
 * by its centre, rotation and font size, each relative to the image.
 */
open class TextLayerSettings(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {
    private var textContentValue: TextContent? by SettingDelegate(
        null, TextContent::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf()
    )

    /**
     * The font size as a part of the image's shorter side.
     */
    private var fontSizeValue: Double by SettingDelegate(
        0.1, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf()
    )

    constructor(textContent: TextContent) : this() {
        textContentValue = textContent
    }

    /**
     * Changed in place by the panels, which then call [notifyTextChanged].
     */
    fun getTextContent(): TextContent = textContentValue!!

    fun notifyTextChanged() {
        notifyStateChanged("TextLayerSettings.CONFIG")
    }

    fun getFontSize(): Double = fontSizeValue

    /**
     * Places the text: centre in image coordinates from 0 to 1, rotation in degrees, font size as
     * a part of the image's shorter side.
     */
    fun setPosition(x: Double, y: Double, rotation: Float, fontSize: Double): TextLayerSettings {
        hasInitialPosition = true
        normalizedXValue = x
        normalizedYValue = y
        rotationValue = rotation
        fontSizeValue = fontSize
        notifyStateChanged("TextLayerSettings.SpriteLayer.POSITION")
        return this
    }

    override fun createLayer(): LayerBehavior = TextLayerRenderer(stateHandler, this)

    override fun needsLayer(): Boolean = true

    /**
     * The tool that opens when the text is selected.
     */
    override fun getLayerName(): String = "imgly_tool_text_options"

    override fun getPrefixedEvent(event: String): String = "TextLayerSettings.$event"

    override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextLayerSettings> = object : Parcelable.Creator<TextLayerSettings> {
            override fun createFromParcel(source: Parcel): TextLayerSettings = TextLayerSettings(source)

            override fun newArray(size: Int): Array<TextLayerSettings?> = arrayOfNulls(size)
        }
    }
}
