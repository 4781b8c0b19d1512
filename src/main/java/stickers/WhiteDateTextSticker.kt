package stickers

import android.content.Context
import android.graphics.Color

/**
 * Date sticker with white text and a custom stroke colour.
 */
class WhiteDateTextSticker(context: Context) : DateTextSticker(context, Color.WHITE, strokeColor = 0x7fffffff)
