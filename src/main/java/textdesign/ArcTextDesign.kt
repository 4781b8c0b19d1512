/*
 * A text design that uppercases the text, lays out its first line as an ArcLine and every other
 * line as a PlainLine. ArcLine.prepare works out the arc's radius, the text size and the line
 * height from the line width and the measured aspect of the text. onDraw then draws the words
 * along an arc of that radius, centred below the top of the line's bounds. The companion holds the
 * sweep angle and the CREATOR that rebuilds the design from a parcel.
 */
package textdesign

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import attributes.Alignment
import lines.LayoutLine
import lines.PlainLine
import text.design.TextLayout
import words.Geometry
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin

/**
 * The first line bends upwards on an arc, the others are plain.
 */
open class ArcTextDesign : TextLayout {

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        setLineSpacing(0.02f)
    }

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    override fun createLayoutLine(words: Geometry, index: Int, width: Float, attributes: Alignment): LayoutLine {
        return if (index == 0) ArcLine(words, width, attributes) else PlainLine(words, width, attributes)
    }

    /**
     * The words on an arc of [SWEEP] radians, as wide as the line from the outer glyph corners
     * on one end to the other.
     */
    private class ArcLine(words: Geometry, width: Float, attributes: Alignment) :
        PlainLine(words, width, attributes) {
        private val path = Path()
        private var radius = 0f
        private var textHeight = 0f

        override fun prepare() {
            val rect = Rect(measure(words.text()))
            // Height over width of the measured text bounds; it is zero for empty text, so the
            // divisions that follow stay finite.
            val aspect = if (rect.width() > 0) rect.height().toFloat() / rect.width() else 0f
            // The glyphs at the ends lean outwards, so the arc's chord is narrower than the line.
            val chord = width / (1 + aspect * SWEEP)
            // Radius of the circle on which a chord of this length spans SWEEP. With SWEEP at 50
            // degrees, a chord of 100 gives 50 / sin(25 degrees), about 118.3.
            radius = chord / 2 / sin(SWEEP / 2)
            val arcLength = radius * SWEEP
            // The height the text has once it is stretched to the length of the arc, keeping its
            // aspect.
            textHeight = aspect * arcLength
            // Scales REFERENCE_SIZE by the ratio of the arc length to the measured text width, so
            // the text fills the arc.
            setControlValue(if (rect.width() > 0) REFERENCE_SIZE * arcLength / rect.width() else 0f)
            // Line height is the text height plus the rise of the arc's middle above its ends; for
            // a radius of 118.3 that rise is 118.3 * (1 - cos 25 degrees), about 11.1.
            getSizing().setScale(textHeight + radius * (1 - cos(SWEEP / 2)))
        }

        override fun onDraw(canvas: Canvas) {
            val bounds = getBounds()
            // The circle's centre lies one radius below the arc's top, and the arc's top lies
            // textHeight below the bounds' top, so the glyphs stay inside the bounds.
            val centerY = bounds.top + textHeight + radius
            path.reset()
            // Canvas angles run clockwise from the positive x axis, so 270 degrees points straight
            // up and the arc spans 25 degrees on each side of it.
            path.addArc(
                RectF(bounds.centerX() - radius, centerY - radius, bounds.centerX() + radius, centerY + radius),
                270f - SWEEP_DEGREES / 2, SWEEP_DEGREES
            )
            measure(words.text(), getControlValue())
            textPaint.color = getColorSet().getColor()
            canvas.drawTextOnPath(words.text(), path, 0f, 0f, textPaint)
        }
    }

    companion object {
        private const val SWEEP_DEGREES = 50f
        private const val SWEEP = (SWEEP_DEGREES * Math.PI / 180).toFloat()

        @JvmField
        val CREATOR: Parcelable.Creator<ArcTextDesign> = object : Parcelable.Creator<ArcTextDesign> {
            override fun createFromParcel(source: Parcel) = ArcTextDesign(source)

            override fun newArray(size: Int) = arrayOfNulls<ArcTextDesign>(size)
        }

        const val DEFAULT_IDENTIFIER = "imgly_text_design_arc"
        private val DEFAULT_FONTS = listOf("imgly_font_carter_one", "imgly_font_krona_one")
    }
}
