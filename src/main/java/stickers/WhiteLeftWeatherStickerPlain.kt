package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

/**
 * Leaves out the 0x7fffffff argument that WhiteLeftWeatherSticker passes.
 */
class WhiteLeftWeatherStickerPlain(context: Context) : SmartWeatherSticker(
        context, Color.WHITE, StickerColors.WHITE_LEFT,
        alignment = SmartWeatherSticker.c_2.Left
)
