package stickers

import android.content.Context
import android.graphics.Color
import text.overlay.FontDrawable.FontName

/**
 * Date sticker in NunitoBold with white text, a custom box colour and a custom stroke colour.
 */
class NunitoDateTextSticker(context: Context) : DateTextSticker(
        context,
        Color.WHITE,
        FontName.NunitoBold,
        boxColor = 0xff8600ef.toInt(),
        strokeColor = 0xff27ffb1.toInt()
)
