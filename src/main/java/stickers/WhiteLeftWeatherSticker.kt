package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

/**
 * Differs from WhiteLeftWeatherStickerPlain only by the positional 0x7fffffff argument.
 */
class WhiteLeftWeatherSticker(context: Context) : SmartWeatherSticker(
        context, Color.WHITE, StickerColors.WHITE_LEFT,
        0x7fffffff,
        SmartWeatherSticker.c_2.Left
)
