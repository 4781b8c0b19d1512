package stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker
import ly.img.android.pesdk.ui.R

/**
 * White text under a cloud, on the half-transparent white box of WhiteLeftWeatherSticker.
 */
class SmartWeatherCloudSticker0(context: Context) : SmartWeatherSticker(
        context, Color.WHITE, R.drawable.imgly_sticker_weather_cloud,
        0x7fffffff,
        SmartWeatherSticker.IconAlignment.Top
)
