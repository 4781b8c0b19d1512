package stickers

import android.content.Context
import android.graphics.Color

/**
 * Time twin of WhiteDateTextSticker, with the same 0x7fffffff stroke.
 */
class SmartTimeSticker0(context: Context) : TimeTextSticker(context, Color.WHITE, strokeColor = 0x7fffffff)
