/*
 * Weather sticker that passes black, the black top-aligned drawable and Top icon alignment to
 * SmartWeatherSticker.
 */
package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker
import ly.img.android.pesdk.ui.R

class BlackTopWeatherSticker(context: Context) : SmartWeatherSticker(
        context, Color.BLACK, R.drawable.imgly_sticker_weather_black_top,
        iconAlignment = SmartWeatherSticker.IconAlignment.Top
)
