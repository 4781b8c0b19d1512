package model

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import geometry.MultiRect
import lines.LayoutLine
import styles.TextStyle
import words.Geometry

/**
 * A laid out text: its lines stacked on a page [pageWidth] wide. [padding] and [lineSpacing]
 * are fractions of the page width.
 */
class TextDesign(
    val rawText: String,
    val lineBuffer: List<Geometry>,
    val padding: MultiRect,
    val lineSpacing: Float,
    val layouts: List<LayoutLine>,
    val backgroundTextStyle: TextStyle?,
    val pageWidth: Float
) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The lines, the space between them and the padding above and below.
     */
    val pageHeight: Float = layouts.sumOf { it.height.toDouble() }.toFloat() +
            (padding.top + padding.bottom + lineSpacing * maxOf(layouts.size - 1, 0)) * pageWidth

    /**
     * Draws the page at its own size, from the origin of [canvas].
     */
    fun draw(canvas: Canvas, color: Int) {
        backgroundTextStyle?.let { style ->
            paint.color = color
            val frame = RectF(
                padding.left * pageWidth / 2,
                padding.top * pageWidth / 2,
                pageWidth - padding.right * pageWidth / 2,
                pageHeight - padding.bottom * pageWidth / 2
            )
            val thinnest = minOf(minOf(padding.left, padding.right), minOf(padding.top, padding.bottom))
            style.draw(canvas, frame, thinnest * pageWidth / 4, paint)
        }
        canvas.save()
        canvas.translate(padding.left * pageWidth, 0f)
        var top = padding.top * pageWidth
        for (line in layouts) {
            line.draw(canvas, top, color)
            top += line.height + lineSpacing * pageWidth
        }
        canvas.restore()
    }
}
