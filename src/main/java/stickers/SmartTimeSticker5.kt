package stickers

import android.content.Context
import android.graphics.Color

/**
 * Black text; font, box and stroke keep the TimeTextSticker defaults.
 */
class SmartTimeSticker5(context: Context) : TimeTextSticker(context, Color.BLACK)
