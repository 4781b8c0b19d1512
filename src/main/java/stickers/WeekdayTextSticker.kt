/*
 * Renders today's weekday name as boxed text; unlike the date sticker it overrides neither text
 * size nor padding, so those come from BoxedTextDrawable.
 */
package stickers

import android.content.Context
import android.graphics.Color
import text.overlay.BoxedTextDrawable
import text.overlay.FontDrawable.FontName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class WeekdayTextSticker(context: Context,
                              color: Int,
                              font: FontName = FontName.OpenSans,
                              boxColor: Int = Color.TRANSPARENT,
                              strokeColor: Int = Color.TRANSPARENT)
    : BoxedTextDrawable(context, color, font, boxColor, strokeColor) {
    /**
     * The pattern EEEE gives the full weekday name in the default locale, read fresh on each call.
     */
    override fun generateText(): String =
            SimpleDateFormat("EEEE", Locale.getDefault()).format(Date())
}
