/*
 * White time text with a 0xff0057ff stroke; font and box keep the TimeTextSticker defaults.
 */
package stickers

import android.content.Context
import android.graphics.Color

class SmartTimeSticker2(context: Context) : TimeTextSticker(context, Color.WHITE, strokeColor = 0xff0057ff.toInt())
