package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker
import ly.img.android.pesdk.ui.R

/**
 * Weather sticker that passes white, the white top-aligned drawable and Top icon alignment to
 * SmartWeatherSticker.
 */
class WhiteTopWeatherSticker(context: Context) : SmartWeatherSticker(
        context, Color.WHITE, R.drawable.imgly_sticker_weather_white_top,
        iconAlignment = SmartWeatherSticker.IconAlignment.Top
)
