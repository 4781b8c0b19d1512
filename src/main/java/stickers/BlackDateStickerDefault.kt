package stickers

import android.content.Context
import android.graphics.Color

/**
 * Date sticker in black text with the default font and no stroke.
 */
class BlackDateStickerDefault(context: Context) : DateTextSticker(context, Color.BLACK)
