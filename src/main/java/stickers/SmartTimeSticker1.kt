/*
 * White time text with a black stroke; font and box keep the TimeTextSticker defaults.
 */
package stickers

import android.content.Context
import android.graphics.Color

class SmartTimeSticker1(context: Context) : TimeTextSticker(context, Color.WHITE, strokeColor = Color.BLACK)
