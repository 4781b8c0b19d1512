package stickers

import android.content.Context
import android.graphics.Color

/**
 * Time version of ClearDateTextSticker: transparent colour, white stroke.
 */
class SmartTimeSticker3(context: Context) : TimeTextSticker(context, Color.TRANSPARENT, strokeColor = Color.WHITE)
