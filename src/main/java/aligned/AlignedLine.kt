package aligned

import android.graphics.Paint
import android.graphics.Rect
import app.controls.ControlItem
import attributes.Alignment
import lines.LayoutLine
import words.Geometry
import kotlin.math.abs

/**
 * The words in two rows of one text size: the longer row fills the width, the shorter one
 * keeps to [side]. A single word is one row.
 */
class AlignedLine(words: Geometry, width: Float, attributes: Alignment, private val side: Side) :
    LayoutLine(words, width, attributes) {

    enum class Side {
        left,
        right
    }

    private var rows: List<String> = emptyList()

    override val align: Paint.Align
        get() = if (side == Side.left) Paint.Align.LEFT else Paint.Align.RIGHT

    override fun prepare() {
        rows = splitRows()
        val rects = rows.map { Rect(measure(it)) }
        val widest = rects.maxOf { it.width() }
        val scale = if (widest > 0) width / widest else 0f
        setControlValue(REFERENCE_SIZE * scale)
        val gaps = (rows.size - 1) * REFERENCE_SIZE * ROW_GAP
        getSizing().setScale((rects.sumOf { it.height() } + gaps) * scale)
    }

    override fun createItems(): List<ControlItem> =
        rows.map { ControlItem(it, getControlValue(), getColorSet().getColor()) }

    /**
     * Breaks where the two rows come closest in letters.
     */
    private fun splitRows(): List<String> {
        if (words.size < 2) return listOf(words.text())
        var split = 1
        var best = Int.MAX_VALUE
        for (i in 1 until words.size) {
            val difference = abs(words.subList(0, i).sumOf { it.length } - words.subList(i, words.size).sumOf { it.length })
            if (difference < best) {
                best = difference
                split = i
            }
        }
        return listOf(Geometry(words.subList(0, split)).text(), Geometry(words.subList(split, words.size)).text())
    }
}
