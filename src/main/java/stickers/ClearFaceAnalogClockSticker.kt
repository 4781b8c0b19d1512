package stickers

import android.content.Context
import android.graphics.Color

/**
 * Clock sticker with white hands on a black face with black outline.
 */
class ClearFaceAnalogClockSticker(context: Context) : AnalogClockSticker(context, Color.WHITE, Color.BLACK, Color.BLACK)
