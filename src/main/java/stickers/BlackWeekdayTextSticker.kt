package stickers

import android.content.Context
import android.graphics.Color

/**
 * Weekday sticker with white text outlined by a black stroke.
 */
class BlackWeekdayTextSticker(context: Context) : WeekdayTextSticker(context, Color.WHITE, strokeColor = Color.BLACK)
