package stickers

import android.content.Context
import android.graphics.Color

/**
 * Date sticker with transparent text, so only its white stroke shows.
 */
class ClearDateTextSticker(context: Context) : DateTextSticker(context, Color.TRANSPARENT, strokeColor = Color.WHITE)
