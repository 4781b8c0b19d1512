package stickers

import android.content.Context
import android.graphics.Color

/**
 * Date sticker with white text outlined by a black stroke.
 */
class BlackDateTextSticker(context: Context) : DateTextSticker(context, Color.WHITE, strokeColor = Color.BLACK)
