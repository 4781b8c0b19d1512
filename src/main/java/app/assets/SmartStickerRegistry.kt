/*
 * Registers the editor's smart stickers with the asset configuration held by a SettingsHost.
 * registerStickers fetches the AssetConfig from the host and creates an ImageSource from each
 * sticker class. It wraps each source in a StickerAsset with a string id and collects those
 * stickers into StickerGroupAsset categories. The full list then goes to setAssets in one call.
 * The object keeps no state, so every call builds new asset objects from scratch.
 */
package app.assets

import app.state2.SettingsHost
import app.fonts.Asset
import app.fonts.StickerAsset
import app.fonts.StickerGroupAsset
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import stickers.BlackAnalogClockSticker
import stickers.BlackDateStickerDefault
import stickers.BlackDateTextSticker
import stickers.BlackLeftWeatherSticker
import stickers.BlackTopWeatherSticker
import stickers.BlackWeekdayStickerDefault
import stickers.BlackWeekdayTextSticker
import stickers.ClearDateTextSticker
import stickers.ClearFaceAnalogClockSticker
import stickers.ClearWeekdayTextSticker
import stickers.CyanDateTextSticker
import stickers.CyanWeekdayTextSticker
import stickers.InvertedAnalogClockSticker
import stickers.NunitoDateTextSticker
import stickers.NunitoWeekdayTextSticker
import stickers.SmartTimeSticker0
import stickers.SmartTimeSticker1
import stickers.SmartTimeSticker2
import stickers.SmartTimeSticker3
import stickers.SmartTimeSticker4
import stickers.SmartTimeSticker5
import stickers.SmartTimeSticker6
import stickers.SmartTimeSticker7
import stickers.SmartWeatherCloudSticker0
import stickers.WhiteAnalogClockSticker
import stickers.WhiteDateStickerDefault
import stickers.WhiteDateTextSticker
import stickers.WhiteLeftWeatherSticker
import stickers.WhiteLeftWeatherStickerPlain
import stickers.WhiteTopWeatherSticker
import stickers.WhiteWeekdayStickerDefault
import stickers.WhiteWeekdayTextSticker

/**
 * Builds six sticker groups (weekday, date, time, analog clock, weather cloud and thermostat) and
 * passes them to setAssets of the AssetConfig settings in that order.
 */
object SmartStickerRegistry {
    @JvmStatic
    fun registerStickers(stateHandler: SettingsHost) {
        // The settings object is looked up by its class token. The assets built below are handed
        // to this AssetConfig, and nothing else is read from stateHandler.
        val assetSettings = stateHandler.getSettings(AssetConfig::class.java)
        // buildList keeps insertion order, so the groups reach setAssets in the order of the add calls.
        // toTypedArray with the spread operator passes each group as its own vararg element. Only
        // groups are added: a StickerAsset reaches setAssets solely inside its group's list, so one that
        // is created but left out of that list is dropped.
        assetSettings.setAssets(*buildList<Asset> {
            // weekday stickers
            val source0 = ImageSource.create(WhiteWeekdayTextSticker::class.java)
            // Sticker ids are the group id plus an underscore and an index. For example, group
            // "imgly_smart_sticker_weekday" at list position 0 gives
            // "imgly_smart_sticker_weekday_0". In this file the variable suffix, the id suffix and
            // the position in the group's arrayListOf match, so keep all three aligned when
            // inserting or reordering.
            val weekdayStickers0 = StickerAsset("imgly_smart_sticker_weekday_0", source0)
            val source1 = ImageSource.create(BlackWeekdayTextSticker::class.java)
            val weekdayStickers1 = StickerAsset("imgly_smart_sticker_weekday_1", source1)
            val source2 = ImageSource.create(CyanWeekdayTextSticker::class.java)
            val weekdayStickers2 = StickerAsset("imgly_smart_sticker_weekday_2", source2)
            val source3 = ImageSource.create(ClearWeekdayTextSticker::class.java)
            // Each ImageSource here is created from a sticker class, not from a drawable resource.
            // Swapping in another look means changing only the class passed to ImageSource.create.
            val weekdayStickers3 = StickerAsset("imgly_smart_sticker_weekday_3", source3)
            val source4 = ImageSource.create(NunitoWeekdayTextSticker::class.java)
            val weekdayStickers4 = StickerAsset("imgly_smart_sticker_weekday_4", source4)
            val source5 = ImageSource.create(BlackWeekdayStickerDefault::class.java)
            // The two Default weekday variants sit after the five text variants, at positions 5
            // and 6. Their position in the group follows the order of the arrayListOf below, not
            // the order in which the variables are declared.
            val weekdayStickers5 = StickerAsset("imgly_smart_sticker_weekday_5", source5)
            val source6 = ImageSource.create(WhiteWeekdayStickerDefault::class.java)
            val weekdayStickers6 = StickerAsset("imgly_smart_sticker_weekday_6", source6)
            // Sticker category
            add(
                StickerGroupAsset(
                    "imgly_smart_sticker_weekday", arrayListOf(
                        weekdayStickers0,
                        weekdayStickers1,
                        weekdayStickers2,
                        weekdayStickers3,
                        weekdayStickers4,
                        weekdayStickers5,
                        weekdayStickers6,
                    )
                )
            )
            // date stickers
            val source7 = ImageSource.create(WhiteDateTextSticker::class.java)
            // The source counter does not restart per group, while the sticker index does. So
            // source7 feeds date_0 and source13 feeds date_6. A new sticker needs a fresh source
            // name, or it would clash with an existing local in this builder lambda.
            val dateStickers0 = StickerAsset("imgly_smart_sticker_date_0", source7)
            val source8 = ImageSource.create(BlackDateTextSticker::class.java)
            val dateStickers1 = StickerAsset("imgly_smart_sticker_date_1", source8)
            val source9 = ImageSource.create(CyanDateTextSticker::class.java)
            val dateStickers2 = StickerAsset("imgly_smart_sticker_date_2", source9)
            val source10 = ImageSource.create(ClearDateTextSticker::class.java)
            val dateStickers3 = StickerAsset("imgly_smart_sticker_date_3", source10)
            // The date group mirrors the weekday group variant by variant. White, Black, Cyan,
            // Clear and Nunito text stickers come first, then the Black and White Default
            // stickers, so index n refers to the same style in both groups.
            val source11 = ImageSource.create(NunitoDateTextSticker::class.java)
            val dateStickers4 = StickerAsset("imgly_smart_sticker_date_4", source11)
            val source12 = ImageSource.create(BlackDateStickerDefault::class.java)
            val dateStickers5 = StickerAsset("imgly_smart_sticker_date_5", source12)
            val source13 = ImageSource.create(WhiteDateStickerDefault::class.java)
            val dateStickers6 = StickerAsset("imgly_smart_sticker_date_6", source13)
            // Sticker category
            add(
                StickerGroupAsset(
                    "imgly_smart_sticker_date", arrayListOf(
                        dateStickers0,
                        dateStickers1,
                        dateStickers2,
                        dateStickers3,
                        dateStickers4,
                        dateStickers5,
                        dateStickers6,
                    )
                )
            )
            // time stickers
            val source14 = ImageSource.create(SmartTimeSticker0::class.java)
            // The time group holds eight stickers, indices 0 to 7. Each SmartTimeSticker class
            // number equals its index, for example SmartTimeSticker3 becomes
            // "imgly_smart_sticker_time_3".
            val timeStickers0 = StickerAsset("imgly_smart_sticker_time_0", source14)
            val source15 = ImageSource.create(SmartTimeSticker1::class.java)
            val timeStickers1 = StickerAsset("imgly_smart_sticker_time_1", source15)
            val source16 = ImageSource.create(SmartTimeSticker2::class.java)
            val timeStickers2 = StickerAsset("imgly_smart_sticker_time_2", source16)
            val source17 = ImageSource.create(SmartTimeSticker3::class.java)
            // Sources 14 to 21 belong to the time group. Adding a time sticker here means raising
            // the source numbers of every later group or picking an unused name.
            val timeStickers3 = StickerAsset("imgly_smart_sticker_time_3", source17)
            val source18 = ImageSource.create(SmartTimeSticker4::class.java)
            val timeStickers4 = StickerAsset("imgly_smart_sticker_time_4", source18)
            val source19 = ImageSource.create(SmartTimeSticker5::class.java)
            val timeStickers5 = StickerAsset("imgly_smart_sticker_time_5", source19)
            val source20 = ImageSource.create(SmartTimeSticker6::class.java)
            val timeStickers6 = StickerAsset("imgly_smart_sticker_time_6", source20)
            val source21 = ImageSource.create(SmartTimeSticker7::class.java)
            val timeStickers7 = StickerAsset("imgly_smart_sticker_time_7", source21)
            // Sticker category
            add(
                StickerGroupAsset(
                    "imgly_smart_sticker_time", arrayListOf(
                        timeStickers0,
                        timeStickers1,
                        timeStickers2,
                        timeStickers3,
                        timeStickers4,
                        timeStickers5,
                        timeStickers6,
                        timeStickers7,
                    )
                )
            )
            // analog clock stickers
            val source22 = ImageSource.create(WhiteAnalogClockSticker::class.java)
            // The clock ids extend the time group's prefix. For example,
            // "imgly_smart_sticker_time_clock_0" also begins with "imgly_smart_sticker_time_", so
            // a prefix check on the time group id would match clock stickers as well.
            val clockStickers0 = StickerAsset("imgly_smart_sticker_time_clock_0", source22)
            val source23 = ImageSource.create(BlackAnalogClockSticker::class.java)
            val clockStickers1 = StickerAsset("imgly_smart_sticker_time_clock_1", source23)
            val source24 = ImageSource.create(InvertedAnalogClockSticker::class.java)
            // The clock group has four entries: White, Black, Inverted and Clear face. Their
            // indices run 0 to 3 in declaration order.
            val clockStickers2 = StickerAsset("imgly_smart_sticker_time_clock_2", source24)
            val source25 = ImageSource.create(ClearFaceAnalogClockSticker::class.java)
            val clockStickers3 = StickerAsset("imgly_smart_sticker_time_clock_3", source25)
            // Sticker category
            add(
                StickerGroupAsset(
                    "imgly_smart_sticker_time_clock", arrayListOf(
                        clockStickers0,
                        clockStickers1,
                        clockStickers2,
                        clockStickers3,
                    )
                )
            )
            // Weather stickers
            val source26 = ImageSource.create(SmartWeatherCloudSticker0::class.java)
            // The cloud group mixes classes. Index 0 uses SmartWeatherCloudSticker0, while indices
            // 1 and 2 use the Black and White Top weather classes, all under
            // "imgly_smart_sticker_weather_cloud".
            val weatherStickers0 = StickerAsset("imgly_smart_sticker_weather_cloud_0", source26)
            val source27 = ImageSource.create(BlackTopWeatherSticker::class.java)
            val weatherStickers1 = StickerAsset("imgly_smart_sticker_weather_cloud_1", source27)
            val source28 = ImageSource.create(WhiteTopWeatherSticker::class.java)
            val weatherStickers2 = StickerAsset("imgly_smart_sticker_weather_cloud_2", source28)
            // Sticker cloud category
            add(
                StickerGroupAsset(
                    "imgly_smart_sticker_weather_cloud", arrayListOf(
                        weatherStickers0,
                        weatherStickers1,
                        weatherStickers2,
                    )
                )
            )
            // Weather thermostat stickers
            val source29 = ImageSource.create(WhiteLeftWeatherSticker::class.java)
            // Thermostat stickers use the Left weather classes, with indices 0 to 2 in the order
            // White, Black, White plain. The declaration only wraps onto two lines for length.
            val thermostatStickers0 =
                StickerAsset("imgly_smart_sticker_weather_thermostat_0", source29)
            val source30 = ImageSource.create(BlackLeftWeatherSticker::class.java)
            val thermostatStickers1 =
                StickerAsset("imgly_smart_sticker_weather_thermostat_1", source30)
            val source31 = ImageSource.create(WhiteLeftWeatherStickerPlain::class.java)
            // source31 is the last source, so 32 stickers are built in total: 7 weekday, 7 date, 8
            // time, 4 clock, 3 cloud and 3 thermostat.
            val thermostatStickers2 =
                StickerAsset("imgly_smart_sticker_weather_thermostat_2", source31)
            // Sticker thermostat category
            add(
                StickerGroupAsset(
                    "imgly_smart_sticker_weather_thermostat", arrayListOf(
                        thermostatStickers0,
                        thermostatStickers1,
                        thermostatStickers2,
                    )
                )
            )
        }.toTypedArray())
    }
}
