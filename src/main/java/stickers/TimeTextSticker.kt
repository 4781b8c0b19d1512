package stickers

import android.content.Context
import android.graphics.Color
import text.overlay.BoxedTextDrawable
import text.overlay.FontDrawable.FontName
import java.text.DateFormat
import java.util.Date

open class TimeTextSticker(context: Context,
                           color: Int,
                           font: FontName = FontName.OpenSans,
                           boxColor: Int = Color.TRANSPARENT,
                           strokeColor: Int = Color.TRANSPARENT)
    : BoxedTextDrawable(context, color, font, boxColor, strokeColor) {
    /**
     * Short time style in the default locale, e.g. 14:05 or 2:05 PM, formatted afresh on every call.
     */
    override fun generateText(): String = DateFormat.
            getTimeInstance(DateFormat.SHORT).format(Date())
}
