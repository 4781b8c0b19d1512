package lines

import attributes.Alignment
import words.Geometry

/**
 * The words in one row, sized so that they fill the width.
 */
open class PlainLine(words: Geometry, width: Float, attributes: Alignment) :
    LayoutLine(words, width, attributes) {

    override fun prepare() {
        val rect = measure(words.text())
        val scale = if (rect.width() > 0) width / rect.width() else 0f
        setControlValue(REFERENCE_SIZE * scale)
        getSizing().setScale(rect.height() * scale)
    }
}
