/*
 * Renders today's date as boxed text, with text size and padding fixed by overriding the
 * BoxedTextDrawable hooks; colours and font come in through the constructor.
 */
package stickers

import android.content.Context
import android.graphics.Color
import text.overlay.BoxedTextDrawable
import text.overlay.FontDrawable.FontName
import java.text.DateFormat
import java.util.Date

open class DateTextSticker(context: Context,
                           color: Int,
                           font: FontName = FontName.OpenSans,
                           boxColor: Int = Color.TRANSPARENT,
                           strokeColor: Int = Color.TRANSPARENT)
    : BoxedTextDrawable(context, color, font, boxColor, strokeColor) {
    override fun getTextSize(): Float = 152f
    override fun getPadding(): Float = 38f
    /**
     * A new Date is read on each call, formatted in the default locale's long date style.
     */
    override fun generateText(): String = DateFormat.
            getDateInstance(DateFormat.LONG).format(Date())
}
