package stickers

import android.content.Context
import android.graphics.Color
import text.overlay.FontDrawable.FontName

/**
 * Same font and colours as NunitoDateTextSticker, applied to the time text.
 */
class SmartTimeSticker4(context: Context) : TimeTextSticker(context,
        Color.WHITE,
        FontName.NunitoBold,
        boxColor = 0xff8600ef.toInt(),
        strokeColor = 0xff27ffb1.toInt())
