/*
 * Holds the settings shared by sprite layers: normalized position, rotation, mirroring, a time
 * window and the colour adjustments, each stored through SettingDelegate. Setters write a value
 * and then announce it through notifyWithPrefix(), which sends the generic SpriteLayer.* key and
 * also the key a subclass builds in getPrefixedEvent(). Colour setters only flag the matrix as
 * dirty. getColorMatrix() then rebuilds it lazily in updateColorMatrix() from the tint, the T and
 * U matrices and the four adjustments. Every key passed to markKeyChanged() is also forwarded to
 * the registered TextListener objects through onText().
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import app.state2.TextListener
import ly.img.android.pesdk.utils.ColorMatrixUtils
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * Subclasses must supply getPrefixedEvent(); the optional parcel is passed straight to
 * AbsLayerSettings.
 */
abstract class SpriteLayerSettings(parcel: Parcel? = null) : AbsLayerSettings(parcel) {
    // Concatenated before the adjustment matrices in updateColorMatrix()
    private var T: ColorMatrix? = null

    // Concatenated after the adjustment matrices in updateColorMatrix()
    private var U: ColorMatrix? = null

    protected var normalizedXValue: Double by SettingDelegate(
        0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    protected var normalizedYValue: Double by SettingDelegate(
        0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    protected var rotationValue: Float by SettingDelegate(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    protected var hasInitialPosition: Boolean by SettingDelegate(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(),
        null, null, null, null, null
    )
    private var solidColorValue: Int by SettingDelegate(
        Color.TRANSPARENT, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    private var colorizeColorValue: Int by SettingDelegate(
        Color.TRANSPARENT, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )

    // Set whenever the color matrix has to be rebuilt
    private val R = AtomicBoolean(true)

    /**
     * updateColorMatrix() resets and rebuilds this matrix in place, so read it through
     * getColorMatrix(), which applies any pending changes first.
     */
    private val colorMatrixValue: ColorMatrix by SettingDelegate(
        ColorMatrix(), null, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    private var opacityValue: Float by SettingDelegate(
        1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    private var contrastValue: Float by SettingDelegate(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    private var brightnessValue: Float by SettingDelegate(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    private var saturationValue: Float by SettingDelegate(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    private var horizontalMirrored: Boolean by SettingDelegate(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    /**
     * Together with getEndTimeInNano() this bounds a time window in nanoseconds; each value has
     * its own event key in the delegate.
     */
    var startTimeInNano: Long by SettingDelegate(
        0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.START_TIME"),
        null, null, null, null, null
    )
    /**
     * The default of -1 stands for no end; getEndTimeInNano() maps it to a large finite value.
     */
    private var endTimeInNanoValue: Long by SettingDelegate(
        -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.END_TIME"),
        null, null, null, null, null
    )

    /**
     * Returns the layer-specific form of an event key; returning the argument unchanged makes
     * notifyWithPrefix() send one notification instead of two.
     */
    abstract fun getPrefixedEvent(event: String): String

    // Layers (renderers) that hear every event of this settings object
    private val eventListeners = object : WeakCallSet<TextListener>() {}

    /**
     * Registered listeners receive every key that goes through markKeyChanged(), not only the
     * SpriteLayer keys.
     */
    fun addListener(listener: TextListener) {
        eventListeners.add(listener)
    }

    fun removeListener(listener: TextListener) {
        eventListeners.remove(listener)
    }

    /**
     * The base bookkeeping runs first, then the same key goes to each listener; isRevertEvent
     * itself is not passed on to them.
     */
    override fun markKeyChanged(key: String, isRevertEvent: Boolean) {
        super.markKeyChanged(key, isRevertEvent)
        eventListeners.forEach { it.onText(key) }
    }

    /**
     * Writes only the rotation, leaving position untouched, and then sends POSITION and
     * PLACEMENT_INVALID in both generic and prefixed form, so a subclass with its own prefix
     * produces four notifications.
     */
    fun setRotation(position: Float) {
        rotationValue = position
        val position1 = "SpriteLayer.POSITION"
        notifyWithPrefix(position1)
        val changedKey = "SpriteLayer.PLACEMENT_INVALID"
        notifyWithPrefix(changedKey)
    }

    // Notifies the event as is and, if it differs, with the layer specific prefix
    private fun notifyWithPrefix(event: String) {
        // Calls super.notifyStateChanged directly, so these events bypass any override of
        // notifyStateChanged() in a subclass.
        super.notifyStateChanged(event)
        val prefixKey = getPrefixedEvent(event)
        if (prefixKey != event) {
            super.notifyStateChanged(prefixKey)
        }
    }

    open fun flipHorizontal(): SpriteLayerSettings {
        // The value is toggled from isHorizontalFlipped(), so an override of isHorizontalFlipped() changes what gets stored.
        horizontalMirrored = !isHorizontalFlipped()
        val flipHorizontal = "SpriteLayer.FLIP_HORIZONTAL"
        notifyWithPrefix(flipHorizontal)
        val placementInvalid = "SpriteLayer.PLACEMENT_INVALID"
        notifyWithPrefix(placementInvalid)
        return this
    }

    open fun flipVertical(): SpriteLayerSettings {
        // A vertical mirror is the same as a 180 degree turn plus a horizontal mirror. Kotlin's %
        // keeps the sign: 270 becomes 90, while -300 becomes -120.
        rotationValue = (rotationValue + 180) % 360

        horizontalMirrored = !isHorizontalFlipped()
        val flipVertical = "SpriteLayer.FLIP_VERTICAL"
        notifyWithPrefix(flipVertical)
        val placementInvalid = "SpriteLayer.PLACEMENT_INVALID"
        notifyWithPrefix(placementInvalid)
        return this
    }

    open fun setColorizeColor(color: Int) {
        colorizeColorValue = color
        invalidateColorMatrix()
        val event = "SpriteLayer.COLORIZE_COLOR"
        notifyWithPrefix(event)
    }

    /**
     * If both are set, the solid colour takes precedence over the colorize colour in
     * updateColorMatrix(); Color.TRANSPARENT switches either one off.
     */
    open fun setSolidColor(solidColor: Int) {
        this.solidColorValue = solidColor
        invalidateColorMatrix()
        val event = "SpriteLayer.SOLID_COLOR"
        notifyWithPrefix(event)
    }

    /**
     * Marks the matrix dirty; invalidateColorMatrix() sends the event that draws the layer again.
     */
    fun setOpacity(opacity: Float) {
        this.opacityValue = opacity
        invalidateColorMatrix()
    }

    fun setContrast(contrast: Float) {
        this.contrastValue = contrast
        invalidateColorMatrix()
    }

    fun setBrightness(brightness: Float) {
        this.brightnessValue = brightness
        invalidateColorMatrix()
    }

    fun setSaturation(saturation: Float) {
        this.saturationValue = saturation
        invalidateColorMatrix()
    }

    /**
     * Flags the matrix after the base restore, so the next getColorMatrix() rebuilds it from the
     * restored colour and adjustment values instead of returning the cached one.
     */
    override fun revertToState(saveState: Settings.SaveState) {
        super.revertToState(saveState)
        invalidateColorMatrix()
    }

    protected open fun invalidateColorMatrix() {
        R.set(true)
        // the renderers draw again on it, so a new opacity or colour shows at once
        notifyWithPrefix("SpriteLayer.COLOR_FILTER")
    }

    open fun getColorizeColor(): Int {
        return colorizeColorValue
    }

    /**
     * Rebuilds first if the matrix is flagged, so the result reflects the latest setters and
     * reverts.
     */
    open fun getColorMatrix(): ColorMatrix {
        updateColorMatrix()
        return colorMatrixValue
    }

    @Synchronized
    protected open fun updateColorMatrix() {
        // Clearing the flag before rebuilding means only one caller rebuilds per invalidation, and
        // an invalidateColorMatrix() that arrives during the rebuild sets it again, so the next call rebuilds once
        // more.
        if (R.compareAndSet(true, false)) {
            // Starts from identity; when both colours are transparent, the tint step adds nothing.
            colorMatrixValue.reset()

            // Solid colour: saturation 0 turns the image grey, then the matrix below zeroes every
            // RGB input and adds the colour as offsets on ColorMatrix's 0..255 translation scale,
            // while alpha becomes a 0..1 factor. For example, 0x80FF0000 gives offsets 255, 0, 0
            // and a factor of about 0.502, so every pixel turns pure red at roughly half its own
            // alpha.
            if (solidColorValue != Color.TRANSPARENT) {
                val red = Color.red(solidColorValue).toFloat()
                val green = Color.green(solidColorValue).toFloat()
                val blue = Color.blue(solidColorValue).toFloat()
                val alpha = Color.alpha(solidColorValue) / 255f
                colorMatrixValue.postConcat(
                    ColorMatrix().apply {
                        this.setSaturation(0f)
                        val colorFilter = ColorMatrix(floatArrayOf(
                            0f, 0f, 0f, 0f, red,
                            0f, 0f, 0f, 0f, green,
                            0f, 0f, 0f, 0f, blue,
                            0f, 0f, 0f, alpha, 0f
                        ))
                        postConcat(colorFilter)
                    }
                )
            } else if (colorizeColorValue != Color.TRANSPARENT) {
                // Colorize: the image is made grey, then each channel is scaled by its colour
                // component divided by 255, so shading survives. For example, grey 200 with colour
                // 0xFFFF8000 gives about (200, 100, 0).
                val red = Color.red(colorizeColorValue) / 255f
                val green = Color.green(colorizeColorValue) / 255f
                val blue = Color.blue(colorizeColorValue) / 255f
                val alpha = Color.alpha(colorizeColorValue) / 255f
                colorMatrixValue.postConcat(
                    ColorMatrix().apply {
                        this.setSaturation(0f)
                        val colorFilter = ColorMatrix(floatArrayOf(
                            red, 0f, 0f, 0f, 0f,
                            0f, green, 0f, 0f, 0f,
                            0f, 0f, blue, 0f, 0f,
                            0f, 0f, 0f, alpha, 0f
                        ))
                        postConcat(colorFilter)
                    }
                )
            }

            T?.let { colorMatrixValue.postConcat(it) }

            // postConcat makes each later matrix act on the output of the earlier ones. The order
            // is therefore tint, T, saturation, contrast, brightness, opacity and finally U.
            colorMatrixValue.postConcat(ColorMatrixUtils.saturationMatrix(saturationValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.contrastMatrix(contrastValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.brightnessMatrix(brightnessValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.opacityMatrix(opacityValue))

            U?.let { colorMatrixValue.postConcat(it) }

            // The rebuilt matrix is announced too; invalidateColorMatrix() announced the change when it was made.
            val colorFilter = "SpriteLayer.COLOR_FILTER"
            notifyWithPrefix(colorFilter)
        }
    }

    open fun getSolidColor(): Int {
        return solidColorValue
    }

    fun getOpacity(): Float {
        return opacityValue
    }

    fun getContrast(): Float {
        return contrastValue
    }

    fun getBrightness(): Float {
        return brightnessValue
    }

    fun getSaturation(): Float {
        return saturationValue
    }

    /**
     * Same as setRotation(), but returns this so calls can be chained.
     */
    open fun rotateTo(position: Float): SpriteLayerSettings {
        setRotation(position)
        return this
    }

    /**
     * Tint and ink are aliases for solid and colorize colour; they call the open setters, so
     * overrides of those setters in subclasses still apply.
     */
    open fun setTintColor(color: Int) {
        setSolidColor(color)
    }

    open fun setInkColor(color: Int) {
        setColorizeColor(color)
    }

    /**
     * Stores the value as given; zero or negative values mean the layer has no end.
     */
    fun setEndTimeInNano(end: Long) {
        endTimeInNanoValue = end
    }

    // An end time of zero or below means the layer has no end
    fun getEndTimeInNano(): Long {
        // With no end, the result is Long.MAX_VALUE shr 1 (4611686018427387903), half the Long
        // range, so adding another value of that size still does not overflow. For example, a
        // stored -1 or 0 gives that value, and a stored 5000 gives 5000.
        return when {
            endTimeInNanoValue > 0 -> endTimeInNanoValue
            else -> Long.MAX_VALUE shr 1
        }
    }

    /**
     * Reads the field directly, so an override of getRotation() does not affect this result.
     */
    fun getStoredRotation(): Float {
        return rotationValue
    }

    open fun getTintColor(): Int {
        return getSolidColor()
    }

    open fun getInkColor(): Int {
        return getColorizeColor()
    }

    open fun isHorizontalFlipped(): Boolean {
        return horizontalMirrored
    }

    fun getNormalizedX(): Double {
        return normalizedXValue
    }

    fun getNormalizedY(): Double {
        return normalizedYValue
    }

    open fun getRotation(): Float {
        return rotationValue
    }

    fun isInitialPositionSet(): Boolean {
        return hasInitialPosition
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object {
    }

}
