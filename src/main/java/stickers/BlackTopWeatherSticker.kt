package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

/**
 * Black counterpart of WhiteTopWeatherSticker; unnamed constructor arguments keep their defaults.
 */
class BlackTopWeatherSticker(context: Context) : SmartWeatherSticker(
        context, Color.BLACK, StickerColors.BLACK_TOP,
        alignment = SmartWeatherSticker.c_2.Top
)
