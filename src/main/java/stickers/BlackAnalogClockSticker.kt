package stickers

import android.content.Context
import android.graphics.Color

/**
 * Clock sticker with black hands and outline on a transparent face.
 */
class BlackAnalogClockSticker(context: Context) : AnalogClockSticker(context, Color.BLACK, Color.TRANSPARENT, Color.BLACK)
