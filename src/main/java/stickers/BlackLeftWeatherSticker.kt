package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

/**
 * Same as BlackTopWeatherSticker except for SmartWeatherSticker.c_2.Left alignment.
 */
class BlackLeftWeatherSticker(context: Context) : SmartWeatherSticker(
        context, Color.BLACK, StickerColors.BLACK_LEFT,
        alignment = SmartWeatherSticker.c_2.Left
)
