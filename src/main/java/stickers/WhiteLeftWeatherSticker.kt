package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker
import ly.img.android.pesdk.ui.R

/**
 * Weather sticker with white colour and the white left-aligned drawable, passing one more argument
 * positionally before the Left icon alignment.
 */
class WhiteLeftWeatherSticker(context: Context) : SmartWeatherSticker(
        context, Color.WHITE, R.drawable.imgly_sticker_weather_white_left,
        0x7fffffff,
        SmartWeatherSticker.IconAlignment.Left
)
