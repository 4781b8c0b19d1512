package stickers

import android.content.Context
import android.graphics.Color

/**
 * Weekday sticker in white text with the default font and no stroke.
 */
class WhiteWeekdayStickerDefault(context: Context) : WeekdayTextSticker(context, Color.WHITE)
