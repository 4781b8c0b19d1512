package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

/**
 * Top alignment; leaves out the fourth argument that WhiteLeftWeatherSticker passes.
 */
class WhiteTopWeatherSticker(context: Context) : SmartWeatherSticker(
        context, Color.WHITE, StickerColors.WHITE_TOP,
        alignment = SmartWeatherSticker.c_2.Top
)
