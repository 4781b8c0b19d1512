package stickers

import android.content.Context
import android.graphics.Color

/**
 * White text; font, box and stroke keep the TimeTextSticker defaults.
 */
class SmartTimeSticker6(context: Context) : TimeTextSticker(context, Color.WHITE)
