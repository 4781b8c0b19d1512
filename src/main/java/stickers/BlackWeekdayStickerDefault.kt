package stickers

import android.content.Context
import android.graphics.Color

/**
 * Weekday sticker in black text with the default font and no stroke.
 */
class BlackWeekdayStickerDefault(context: Context) : WeekdayTextSticker(context, Color.BLACK)
