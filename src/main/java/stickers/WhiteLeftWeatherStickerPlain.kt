package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker
import ly.img.android.pesdk.ui.R

/**
 * Weather sticker that passes white, the white left-aligned drawable and Left icon alignment,
 * leaving the other parameters at their defaults.
 */
class WhiteLeftWeatherStickerPlain(context: Context) : SmartWeatherSticker(
        context, Color.WHITE, R.drawable.imgly_sticker_weather_white_left,
        iconAlignment = SmartWeatherSticker.IconAlignment.Left
)
