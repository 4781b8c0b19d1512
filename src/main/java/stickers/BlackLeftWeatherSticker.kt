package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker
import ly.img.android.pesdk.ui.R

/**
 * Same as BlackTopWeatherSticker except for SmartWeatherSticker.IconAlignment.Left alignment.
 */
class BlackLeftWeatherSticker(context: Context) : SmartWeatherSticker(
        context, Color.BLACK, R.drawable.imgly_sticker_weather_black_left,
        iconAlignment = SmartWeatherSticker.IconAlignment.Left
)
