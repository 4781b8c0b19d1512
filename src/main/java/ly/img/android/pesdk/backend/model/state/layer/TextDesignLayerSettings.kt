/*
 * Holds the settings of a text design layer: on top of the sprite settings it adds text, colour,
 * seed, padding, size, inversion and a TextDesign configuration, each stored through
 * SettingDelegate. Every sprite event is prefixed with TextDesignLayerSettings., so base-class
 * notifications go out in both forms, and the layer it creates is a TextDesignStickerRenderer.
 * Size is read in three ways: raw by the padding helpers, clamped to o0..p0 by getClampedSize(),
 * and scaled by the optional factor l0 in getScaledSize(). CREATOR rebuilds instances from a
 * Parcel for Android's Parcelable mechanism.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import app.editor.brush.TextDesignStickerRenderer
import ly.img.android.pesdk.backend.layer.base.LayerBehavior
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import text.design.TextLayout as TextDesign
import tools.ToolType

open class TextDesignLayerSettings(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {
    /**
     * Only setPosition() and setSize() write this value; both padding helpers scale against it.
     */
    private var sizeValue: Double by SettingDelegate(
        0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    /**
     * Stored relative to the size: the defaults of 0.1 and 0.75 give a scaled padding of 0.075.
     */
    var padding: Double by SettingDelegate(
        0.1, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.PADDING"),
        null, null, null, null, null
    )
    private var isTextDesignInverted: Boolean by SettingDelegate(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    private var stickerConfigValue: TextDesign? by SettingDelegate<TextDesign?>(
        null, TextDesign::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(),
        null, null, null, null, null
    )
    var text: String by SettingDelegate(
        "", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    /**
     * The default comes from System.nanoTime() when the instance is created; outside code can
     * change it only through updateSeed().
     */
    var seed: Long by SettingDelegate(
        System.nanoTime(), Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
        private set
    var color: Int by SettingDelegate(
        Color.WHITE, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.COLOR"),
        null, null, null, null, null
    )

    // Size factor; a negative value means it is not set
    private var l0 = -1.0

    /**
     * Stores the configuration without sending TextDesignLayerSettings.CONFIG, unlike
     * setStickerConfig().
     */
    constructor(stickerConfig: TextDesign) : this() {
        this.stickerConfigValue = stickerConfig
    }

    override fun getAspectRatio(): Float = 1f

    override fun getLayerName(): String = "imgly_tool_text_design_options"

    override fun isUiLayer() = false

    override fun getStateKey(): Int? = 12

    override fun needsLayer(): Boolean = true

    fun getScaledPadding(): Double {
        return padding * sizeValue
    }

    /**
     * Throws NullPointerException while the stored configuration is null.
     */
    fun getStickerConfig(): TextDesign {
        return stickerConfigValue!!
    }

    fun setStickerConfig(value: TextDesign) {
        stickerConfigValue = value
        notifyStateChanged("TextDesignLayerSettings.CONFIG")
    }

    fun isInverted(): Boolean {
        return isTextDesignInverted
    }

    fun setInverted(inverted: Boolean) {
        isTextDesignInverted = inverted
        notifyStateChanged("TextDesignLayerSettings.INVERT")
    }

    /**
     * This is the inverse of getScaledPadding(). For example, 0.15 with size 0.75 stores 0.2.
     */
    fun setScaledPadding(scaledValue: Double) {
        padding = scaledValue / sizeValue
    }

    /**
     * A null seed throws NullPointerException at the !! before anything is stored or sent.
     */
    fun updateSeed(seed: Long?) {
        this.seed = seed!!
        val changedKey = "TextDesignLayerSettings.SEED"
        notifyStateChanged(changedKey)
    }

    /**
     * Sets hasInitialPosition, so isInitialPositionSet() returns true afterwards. The two prefixed
     * keys go straight through notifyStateChanged(), not notifyWithPrefix(), so the generic
     * SpriteLayer.* keys are not sent here.
     */
    open fun setPosition(x: Double, y: Double, rotation: Float, size: Double): TextDesignLayerSettings {
        hasInitialPosition = true
        normalizedXValue = x
        normalizedYValue = y
        sizeValue = size
        rotationValue = rotation
        notifyStateChanged("TextDesignLayerSettings.SpriteLayer.POSITION")
        notifyStateChanged("TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    /**
     * Throws if stateHandler is null.
     */
    override fun createLayer(): LayerBehavior = TextDesignStickerRenderer(stateHandler!!, this)

    final override fun isToolActive(): Boolean {
        return hasFeature(ToolType.TEXT_DESIGN)
    }

    /**
     * Because of this prefix, notifyWithPrefix() in the base class sends both the generic key and the
     * TextDesignLayerSettings.* key.
     */
    override fun getPrefixedEvent(event: String): String {
        return "TextDesignLayerSettings.$event"
    }

    /**
     * Any negative value unsets the factor again; getScaledSize() decides how the value is
     * applied.
     */
    fun setSizeFactor(factor: Double) {
        l0 = factor
    }

    fun getClampedSize(): Double {
        // o0 and p0 are shared, writable companion fields, and coerceIn throws
        // IllegalArgumentException if o0 ever exceeds p0. For example, a size of 3.0 gives 2.5 and
        // 0.01 gives 0.05.
        return sizeValue.coerceIn(o0, p0)
    }

    fun getScaledSize(): Double {
        // Only a factor in [0, 1) changes the size; an unset factor, or one of 1 or above, leaves
        // it as it is. With size 0.75, factor 0.5 gives 0.375, factor 2 gives 0.75 and factor 0
        // gives 0.
        return when {
            l0 < 0 -> sizeValue
            l0 < 1 -> sizeValue * l0
            else -> sizeValue
        }
    }

    fun isSizeFactorUnset(): Boolean {
        return l0 < 0
    }

    /**
     * Sends the same two prefixed keys as setPosition() but leaves hasInitialPosition untouched.
     */
    fun setSize(size: Double) {
        sizeValue = size
        notifyStateChanged("TextDesignLayerSettings.SpriteLayer.POSITION")
        notifyStateChanged("TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        var o0 = 0.05

        @JvmField
        var p0 = 2.5

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignLayerSettings> =
            object : Parcelable.Creator<TextDesignLayerSettings> {
                // Delegates to the Parcel constructor, which passes the parcel up to
                // AbsLayerSettings.
                override fun createFromParcel(source: Parcel): TextDesignLayerSettings {
                    return TextDesignLayerSettings(source)
                }

                override fun newArray(size: Int): Array<TextDesignLayerSettings?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
