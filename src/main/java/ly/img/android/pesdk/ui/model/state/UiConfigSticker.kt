package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import config.ConfigProvider
import core.AppContext

import app.fonts.ColorAsset as ColorValue

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.lists.IdMappedList as DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

import app.option.AssetOption
import app.option.BaseOption
import app.option.ColorOption
import app.option.ModeImageOption as ImageOption
import app.option.IntensityOption
import app.option.ListOption
import app.option.NamedOption
import app.option.PlaceholderOption
import option.SeparatorOption
import app.option.StateQuickOption
import app.option.TintOption
import app.option.ToggleItem
import option.ToggleOption
import app.option.ToolOption

import ly.img.android.pesdk.ui.R

import stickers.SmartTimeSticker0
import stickers.SmartWeatherCloudSticker0
import stickers.WhiteAnalogClockSticker
import stickers.WhiteDateTextSticker
import stickers.WhiteLeftWeatherSticker
import stickers.WhiteWeekdayTextSticker

/**
 * Sticker tool settings
 *
 * @param parcel The parcel ( `null` for none)
 */
open class UiConfigSticker(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The lists of categories which contain the stickers
     */
    private val stickerListsValue: DataSourceIdItemList<NamedOption> by SettingDelegate(
        // The gallery entry for personal stickers, then the categories of the registered stickers
        DataSourceIdItemList<NamedOption>().apply {
            add(PlaceholderOption("imgly_sticker_add_personal", R.string.imgly_sticker_option_gallery, ImageSource.create(R.drawable.imgly_sticker_icon_add)))
            add(stickerCategory("imgly_sticker_category_emoticons", R.string.imgly_sticker_category_emoticons, R.array.imgly_sticker_emoticons))
            add(stickerCategory("imgly_sticker_category_shapes", R.string.imgly_sticker_category_shapes, R.array.imgly_sticker_shapes))
            add(smartStickerCategory())
        },
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * This is the option list of the sticker editor.
     */
    val optionList: DataSourceArrayList<ImageOption> by SettingDelegate(
        // Sticker option bar items
        DataSourceArrayList<ImageOption>().apply {
            // This is the option that onManagerAttached removes unless the config provider is VESDK.
            add(ToolOption(16))

            add(ToolOption(14))
            add(ToolOption(13))
            add(ToggleItem(15, R.string.imgly_sticker_option_background, R.drawable.imgly_sticker_icon_background))
            add(IntensityOption(2, 0))
            add(IntensityOption(1, 0))
            add(ToolOption(12))
            add(ToolOption(10))
            add(ToolOption(11))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * This is the option list of the sticker editor for the quickbar
     */
    val quickOptionList: DataSourceArrayList<ImageOption> by SettingDelegate(
        // Sticker quick bar list items
        DataSourceArrayList<ImageOption>().apply {
            add(ImageOption(0, R.string.imgly_sticker_option_add, ImageSource.create(R.drawable.imgly_sticker_icon_add)))
            add(ImageOption(7, R.string.imgly_sticker_option_delete, ImageSource.create(R.drawable.imgly_sticker_icon_delete)))
            add(SeparatorOption(1))
            add(ImageOption(3, R.string.imgly_sticker_option_flip, ImageSource.create(R.drawable.imgly_sticker_icon_flip)))
            add(StateQuickOption(6, R.string.imgly_sticker_option_lock, ImageSource.create(R.drawable.imgly_sticker_icon_lock)))
            add(SeparatorOption(1))
            add(ToggleOption(9, R.drawable.imgly_sticker_icon_undo, false))
            add(ToggleOption(8, R.drawable.imgly_sticker_icon_redo, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * This is the color list to change the color of the stickers
     */
    val stickerColorList: DataSourceArrayList<ColorOption> by SettingDelegate(
        // Colors for recoloring stickers: tint, transparent (no color), greys and further colors
        DataSourceArrayList<ColorOption>().apply {
            add(TintOption(R.string.imgly_color_pipette))
            add(ColorOption(R.string.imgly_color_none, ColorValue(0x0000_0000)))

            // Grey scale
            add(ColorOption(R.string.imgly_color_white, ColorValue(0xffff_ffff.toInt())))
            add(ColorOption(R.string.imgly_color_gray, ColorValue(0xff7d_7d7d.toInt())))
            add(ColorOption(R.string.imgly_color_black, ColorValue(0xff00_0000.toInt())))

            add(ColorOption(R.string.imgly_color_light_blue, ColorValue(0xff66_ccff.toInt())))
            add(ColorOption(R.string.imgly_color_blue, ColorValue(0xff66_86ff.toInt())))
            add(ColorOption(R.string.imgly_color_purple, ColorValue(0xff86_66ff.toInt())))
            add(ColorOption(R.string.imgly_color_orchid, ColorValue(0xffbd_67e3.toInt())))

            add(ColorOption(R.string.imgly_color_pink, ColorValue(0xffff_65cb.toInt())))

            add(ColorOption(R.string.imgly_color_red, ColorValue(0xffe7_5050.toInt())))
            add(ColorOption(R.string.imgly_color_orange, ColorValue(0xfff2_8855.toInt())))
            add(ColorOption(R.string.imgly_color_gold, ColorValue(0xfffe_cc66.toInt())))

            add(ColorOption(R.string.imgly_color_yellow, ColorValue(0xffff_f763.toInt())))
            add(ColorOption(R.string.imgly_color_lime, ColorValue(0xffcb_ff65.toInt())))
            add(ColorOption(R.string.imgly_color_green, ColorValue(0xff9c_ef96.toInt())))
            add(ColorOption(R.string.imgly_color_aqua, ColorValue(0xff54_ffea.toInt())))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Removes the option of kind 16 from [optionList] unless the editor is VESDK.
     */
    override fun onManagerAttached(stateHandler: StateHandler) {
        super.onManagerAttached(stateHandler)
        if (configProvider != ConfigProvider.VESDK) {
            // This removes every option of kind 16, not only the first.
            optionList.removeAll { it.kind == 16 }
        }
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()

    /**
     * Add personal sticker to the personal list
     */
    fun addPersonalSticker(imageStickerItem: AssetOption) {
        // A category with this id that is not a ListOption counts as absent here, the same as a
        // missing one.
        val categoryInLists: ListOption? = findCategory("imgly_sticker_category_personal") as? ListOption
        // The items go into a new ArrayList, so the list held by the current category is not the
        // one that grows. The capacity of 1 fits the single sticker added when there is no
        // category yet.
        val colorList = categoryInLists?.let { ArrayList(it.items) }
            ?: ArrayList(1)

        // The new sticker is placed last, after any personal stickers already in the category.
        colorList.add(imageStickerItem)

        // First non-placeholder entry that is the personal category, or any if there is none yet
        val pos = stickerLists.indexOfFirst {
            it !is PlaceholderOption &&
                (it.identifier == "imgly_sticker_category_personal" ||
                    categoryInLists == null)
        }

        val newCategory = ListOption(
            "imgly_sticker_category_personal",
            R.string.imgly_sticker_category_personal,
            imageStickerItem.imageSource,
            colorList
        )

        stickerLists.run {
            when {
                // -1 means no slot was found, so the category is appended at the end.
                pos <= -1 -> add(newCategory)
                // When the category is absent, this inserts it and shifts the entry at pos back by
                // one. When it exists, the next branch replaces it in place, so the id stays
                // unique.
                categoryInLists == null -> add(pos, newCategory)
                else -> set(pos, newCategory)
            }
        }
    }

    /**
     * Find a category by its id in the full list.
     */
    fun findCategory(categoryId: String): NamedOption? {
        return stickerLists.findById(categoryId)
    }

    /**
     * The full list of sticker categories.
     */
    val stickerLists: DataSourceIdItemList<NamedOption> get() = stickerListsValue

    companion object {
        /**
         * A category of the stickers whose images the array resource lists; the id of each sticker
         * is the resource name of its image, as the sticker registrars register them.
         */
        private fun stickerCategory(id: String, label: Int, images: Int): ListOption {
            val resources = AppContext.getAppResource()
            val array = resources.obtainTypedArray(images)
            val items = (0 until array.length()).map {
                val image = array.getResourceId(it, 0)
                AssetOption(resources.getResourceEntryName(image), "", ImageSource.create(image))
            }
            array.recycle()
            return ListOption(id, label, items.first().imageSource, items)
        }

        /**
         * The smart stickers: one item for each group that SmartStickerRegistry registers, shown by
         * its first sticker; the other stickers of a group are its variants.
         */
        private fun smartStickerCategory(): ListOption {
            val items = listOf(
                AssetOption("imgly_smart_sticker_weekday", "", ImageSource.create(WhiteWeekdayTextSticker::class.java)),
                AssetOption("imgly_smart_sticker_date", "", ImageSource.create(WhiteDateTextSticker::class.java)),
                AssetOption("imgly_smart_sticker_time", "", ImageSource.create(SmartTimeSticker0::class.java)),
                AssetOption("imgly_smart_sticker_time_clock", "", ImageSource.create(WhiteAnalogClockSticker::class.java)),
                AssetOption("imgly_smart_sticker_weather_cloud", "", ImageSource.create(SmartWeatherCloudSticker0::class.java)),
                AssetOption("imgly_smart_sticker_weather_thermostat", "", ImageSource.create(WhiteLeftWeatherSticker::class.java))
            )
            return ListOption("imgly_sticker_category_smart", R.string.imgly_sticker_category_smart, items.first().imageSource, items)
        }

        /**
         * Android looks up CREATOR as a static field on Parcelable classes, so it must not sit
         * behind a getter.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigSticker> = object : Parcelable.Creator<UiConfigSticker> {
            override fun createFromParcel(source: Parcel): UiConfigSticker {
                return UiConfigSticker(source)
            }

            override fun newArray(size: Int): Array<UiConfigSticker?> {
                // Following the Parcelable.Creator contract, this returns an array of the
                // requested size filled with nulls.
                return arrayOfNulls(size)
            }
        }
    }
}
