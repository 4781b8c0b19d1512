/*
 * Clock sticker with black hands on a white face with white outline.
 */
package stickers

import android.content.Context
import android.graphics.Color

class InvertedAnalogClockSticker(context: Context) : AnalogClockSticker(context, Color.BLACK, Color.WHITE, Color.WHITE)
