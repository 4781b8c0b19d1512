package stickers

import android.content.Context
import android.graphics.Color

/**
 * Date sticker in white text with the default font and no stroke.
 */
class WhiteDateStickerDefault(context: Context) : DateTextSticker(context, Color.WHITE)
