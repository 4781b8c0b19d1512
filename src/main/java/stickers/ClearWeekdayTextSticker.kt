package stickers

import android.content.Context
import android.graphics.Color

/**
 * Weekday sticker with transparent text, so only its white stroke shows.
 */
class ClearWeekdayTextSticker(context: Context) : WeekdayTextSticker(context, Color.TRANSPARENT, strokeColor = Color.WHITE)
