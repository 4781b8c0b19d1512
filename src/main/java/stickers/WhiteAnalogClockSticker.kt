package stickers

import android.content.Context
import android.graphics.Color

/**
 * Clock sticker with white hands and outline on a transparent face.
 */
class WhiteAnalogClockSticker(context: Context) : AnalogClockSticker(context, Color.WHITE, Color.TRANSPARENT,
        Color.WHITE)
