package stickers

import android.content.Context
import android.graphics.Color

/**
 * Weekday sticker with white text and a custom stroke colour.
 */
class CyanWeekdayTextSticker(context: Context) : WeekdayTextSticker(context, Color.WHITE, strokeColor = 0xff0057ff.toInt())
