/*
 * Draws a weather sticker: an icon bitmap and a temperature label, optionally over a rounded
 * colored box. The temperature is read from the SmartStickerConfig state model, fetched lazily
 * through this drawable's state handler, and the label and its bounds are computed once. Both
 * calculateSize and draw branch on iconAlignment, so the two must stay in step when a layout
 * changes.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint

import geometry.Size2

import geometry.MultiRect

import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig

import text.overlay.FontDrawable
import text.overlay.StateHolder

open class SmartWeatherSticker(
        context: Context,
        textColor: Int,
        val icon: Int,
        boxColor: Int = Color.TRANSPARENT,
        val iconAlignment: IconAlignment
) : FontDrawable(context) {

    private val stateModel = lazy(ConfigManagerProvider(this))

    private val config: SmartStickerConfig
        get() = stateModel.value as SmartStickerConfig

    val imageSource: ImageSource =
            ImageSource.create(icon).also { it.context = context }

    val drawableFont = getDrawableFont(FontDrawable.FontName.OpenSans)

    /**
     * Padding applies on every side, and only when a box is drawn; a transparent box leaves the
     * content at the edges.
     */
    val padding = if (boxColor == Color.TRANSPARENT) {
        0f
    } else {
        150f
    }

    /**
     * Null means no box; draw skips the background in that case.
     */
    val boxPaint = if (boxColor != Color.TRANSPARENT) Paint().apply {
        isAntiAlias = true
        color = boxColor
    } else null

    val textPaint = TextPaint().apply {
        typeface = drawableFont.typeface
        isAntiAlias = true
        isFilterBitmap = true
        textAlign = Paint.Align.LEFT
        textSize = fontSize
        color = textColor
    }

    /**
     * Computed once on first use, so later changes to the weather state do not update the label.
     */
    val text by lazy {
        generateText()
    }

    /**
     * Measured with the same font and size as textPaint, so the layout matches what drawText
     * renders.
     */
    val textBounds by lazy {
        drawableFont.measureTextBounds(text, fontSize)
    }

    override fun calculateSize(): Size2 {
        return when (iconAlignment) {
            // Fixed size regardless of text length; with padding 150 this is 1324 by 1347.
            IconAlignment.Top -> Size2((1024 + padding * 2f).roundToInt(), (1047 + padding * 2).roundToInt())
            IconAlignment.Left -> {
                val iconSize: Size2 = imageSource.size
                // Icon width, a 45-unit gap and the text width side by side; the height follows
                // the icon alone.
                Size2((iconSize.width + 45 + textBounds.width + padding * 2).roundToInt(), (iconSize.height + padding * 2).roundToInt())
            }
        }
    }

    override fun draw(canvas: Canvas) {
        boxPaint?.let {
            val rect = MultiRect.obtainWithIntBounds(0, 0, size.width, size.height)
            canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, it)
            rect.recycle()
        }

        val iconSize: Size2 = imageSource.size
        // Without a decoded bitmap, nothing beyond the box is drawn, not even the text.
        val iconBitmap = imageSource.bitmap ?: return


        val leftText: Float
        val topText: Float
        when (iconAlignment) {
            IconAlignment.Top -> {
                // The icon keeps its native size, offset by the padding from the top-left corner.
                val bounds = MultiRect.obtainWithBounds(padding, padding, iconSize.width + padding, iconSize.height + padding)
                canvas.drawBitmap(iconBitmap, null, bounds, Paint().apply { isAntiAlias = true })
                bounds.recycle()

                // Centers the text horizontally and puts the bottom of its bounds one padding
                // above the lower edge; for example, width 1324 and bounds centerX 300 give x =
                // 362.
                leftText = size.width / 2f - textBounds.centerX()
                topText = size.height - textBounds.bottom - padding
            }
            IconAlignment.Left -> {
                val bounds = MultiRect.obtainWithBounds(padding, padding, iconSize.width + padding, iconSize.height + padding)
                canvas.drawBitmap(iconBitmap, null, bounds, Paint().apply { isAntiAlias = true })
                bounds.recycle()

                // Right-aligns the text one padding from the right edge and places the top of its
                // bounds at 115 + padding.
                leftText = size.width - textBounds.right - padding
                topText = 115 - textBounds.top + padding
            }
        }
        canvas.drawText(text, leftText, topText, textPaint)
    }


    open fun generateText(): String {
        // With no weather state, the label is the literal "Error".
        val weatherState = config.stateHolder ?: return "Error"
        // Rounded to whole degrees: 21.6 in Celsius gives "22°C".
        val temperature = weatherState.temperature.roundToInt()
        val temperatureText = when (weatherState.scale) {
            StateHolder.Scale.Celsius -> "°C"
            StateHolder.Scale.Fahrenheit -> "°F"
            StateHolder.Scale.Kelvin -> "°K"
        }
        return "$temperature$temperatureText"
    }

    enum class IconAlignment {
        Top,
        Left,
    }

    private companion object {

        @JvmField
        var defaultText: (Context?) -> String = DefaultTextProvider

        const val CORNER_RADIUS = 210f
        const val PROVIDER_NAME = "WeatherProvider"
        const val fontSize = 320f
    }
}
