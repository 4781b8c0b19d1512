/*
 * Parcelable settings for the text design tool: the quick option bar, the list of selectable text
 * designs, the text color palette, and a default color and layout. Each list and value is held
 * through a SettingDelegate, which stores it in the ImglySettings base with a revert strategy. The
 * two default getters read a stored value first. If none is stored, they derive one from the
 * matching list and write it into the setting field, which later calls read first. Both getters
 * throw when nothing is stored and the list they derive from is empty.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import app.fonts.ColorAsset as ColorValue
import ly.img.android.pesdk.ui.R.drawable as CommonDrawables
import ly.img.android.pesdk.ui.R.string as CommonStrings
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import app.lists.IdMappedList as DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import app.option.ColorOption
import app.option.DualImageOption
import app.option.ImageOption
import app.option.ModeImageOption
import option.SeparatorOption
import app.option.SmallColorOption
import app.option.StateQuickOption
import app.option.TextDesignOption
import option.ToggleOption
import app.option.TintOption
import textdesign.ArcTextDesign
import textdesign.BoxTextDesign
import textdesign.CircleTextDesign
import text.design.CelebrateSimpleTextDesign
import text.design.CelebrateTextDesign
import text.design.CondensedDesignLayout
import textdesign.ItalicTextDesign
import text.design.DesignBlockLayout
import text.design.EqualWidthFatTextDesign
import text.design.EqualWidthTextDesign
import text.design.LightDesignLayout
import textdesign.OutlineTextDesign
import textdesign.ShadowTextDesign
import textdesign.SquareTextDesign
import textdesign.StackedTextDesign
import textdesign.WaveTextDesign
import textdesignextra.AlternateTextDesign
import textdesignextra.AnotherTextDesign
import ly.img.android.pesdk.ui.R.drawable as Drawables
import ly.img.android.pesdk.ui.R.string as Strings

open class UiConfigTextDesign @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The quick option list.
     * You can modify this list to your needs.
     */
    val quickOptionList: DataSourceArrayList<ModeImageOption> by SettingDelegate(DataSourceArrayList<ModeImageOption>().apply {
        // Options show in the order they are added here; the two SeparatorOption entries split the
        // bar into three groups: two ImageOptions, then a DualImageOption and a StateQuickOption,
        // then two ToggleOptions.
        add(ImageOption(5))
        add(ImageOption(2))
        add(SeparatorOption(1))
        add(DualImageOption(0))
        // Unlike the other entries, this option carries a title string resource as well as an
        // icon, and the icon drawable is wrapped with ImageSource.create.
        add(StateQuickOption(
                1,
                Strings.pesdk_title_select_and_draw,
                ImageSource.create(CommonDrawables.imgly_icon_option_brush_pen))
        )
        add(SeparatorOption(1))
        // Both toggles are built with false as their last argument; they differ only in their
        // integer argument and drawable.
        add(ToggleOption(3, CommonDrawables.imgly_icon_option_text_bold, false))
        add(ToggleOption(4, CommonDrawables.imgly_sticker_shipping_gift, false))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

    /**
     * Feel free to modify this option list. Every [TextDesignOption]
     * in this list is offered as a text design.
     */
    val textDesignList: DataSourceIdItemList<TextDesignOption> by SettingDelegate(DataSourceIdItemList<TextDesignOption>().apply {

        // getDefaultLayoutId falls back to the first entry of this list when no default layout id
        // is stored, so moving a different design to the top changes the default design.
        add(TextDesignOption(DesignBlockLayout.IDENTIFIER,
                Strings.pesdk_title_stable,
                ImageSource.create(Drawables.imgly_icon_option_text_block)))
        // Each entry pairs a design class's identifier constant with a title string and an icon;
        // most use DEFAULT_IDENTIFIER, but two entries use other constants, so check the constant
        // name when adding or swapping designs.
        add(TextDesignOption(OutlineTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_outline,
                ImageSource.create(Drawables.imgly_icon_option_text_outline)))
        add(TextDesignOption(LightDesignLayout.IDENTIFIER3,
                Strings.pesdk_title_light,
                ImageSource.create(Drawables.imgly_icon_option_text_light)))
        add(TextDesignOption(EqualWidthTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_equal_width,
                ImageSource.create(Drawables.imgly_icon_option_text_eq)))
        add(TextDesignOption(SquareTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_square,
                ImageSource.create(Drawables.imgly_icon_option_text_square)))
        add(TextDesignOption(CelebrateTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_celebrate,
                ImageSource.create(Drawables.imgly_icon_option_text_celeb)))

        add(TextDesignOption(ShadowTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_shadow,
                ImageSource.create(Drawables.imgly_icon_option_text_shadow)))
        add(TextDesignOption(ArcTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_arc,
                ImageSource.create(Drawables.imgly_icon_option_text_arc)))
        add(TextDesignOption(CondensedDesignLayout.IDENTIFIER2,
                Strings.pesdk_title_condensed,
                ImageSource.create(Drawables.imgly_icon_option_text_condensed)))
        add(TextDesignOption(CelebrateSimpleTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_celebrate_simple,
                ImageSource.create(Drawables.imgly_icon_option_text_simple_celeb)))
        add(TextDesignOption(EqualWidthFatTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_equal_width_fat,
                ImageSource.create(Drawables.imgly_icon_option_text_eq_thick)))

        add(TextDesignOption(BoxTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_box,
                ImageSource.create(Drawables.imgly_icon_option_text_box)))
        add(TextDesignOption(ItalicTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_italic,
                ImageSource.create(Drawables.imgly_icon_option_text_italic)))
        add(TextDesignOption(StackedTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_stacked,
                ImageSource.create(Drawables.imgly_icon_option_text_stacked)))
        add(TextDesignOption(WaveTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_wave,
                ImageSource.create(Drawables.imgly_icon_option_text_wave)))
        add(TextDesignOption(CircleTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_circle,
                ImageSource.create(Drawables.imgly_icon_option_text_circle)))
        add(TextDesignOption(AlternateTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_alternate,
                ImageSource.create(Drawables.imgly_icon_option_text_alternate)))
        add(TextDesignOption(AnotherTextDesign.DEFAULT_IDENTIFIER,
                Strings.pesdk_title_another,
                ImageSource.create(Drawables.imgly_icon_option_text_another)))
    }, DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

    /**
     * Here you can add and configure the pre-selected text color menu.
     * Every [ColorOption] contained in this list is added to the text color option.
     */
    private val colorListValue: DataSourceArrayList<ColorOption> by SettingDelegate(DataSourceArrayList<ColorOption>().apply {
        // getDefaultTextColor scans this list from the top and takes the first entry that is not a
        // TintOption, so the order here decides the fallback default text color.
        add(SmallColorOption(CommonStrings.pesdk_color_white, ColorValue(Color.WHITE)))
        // The hex literals are ARGB with alpha 0xff (opaque); as Long values they exceed
        // Int.MAX_VALUE, so toInt() keeps the same 32 bits and yields a negative Int, as
        // android.graphics.Color expects.
        add(SmallColorOption(CommonStrings.pesdk_color_gray_80, ColorValue(0xff7d7d7d.toInt())))
        add(SmallColorOption(CommonStrings.pesdk_color_black, ColorValue(Color.BLACK)))

        add(SmallColorOption(CommonStrings.pesdk_color_turquoise, ColorValue(0xff66ccff.toInt())))
        add(SmallColorOption(CommonStrings.pesdk_color_sky_blue, ColorValue(0xff6686ff.toInt())))
        add(SmallColorOption(CommonStrings.pesdk_color_solitude, ColorValue(0xff8666ff.toInt())))
        add(SmallColorOption(CommonStrings.pesdk_color_heliotrope, ColorValue(0xffbd67e3.toInt())))
        add(SmallColorOption(CommonStrings.pesdk_color_tan_hide, ColorValue(0xffff65cb.toInt())))
        add(SmallColorOption(CommonStrings.pesdk_color_buttercup, ColorValue(0xffe75050.toInt())))
        add(SmallColorOption(CommonStrings.pesdk_color_tulip_tree, ColorValue(0xfff28855.toInt())))
        add(SmallColorOption(CommonStrings.pesdk_color_white_snow, ColorValue(0xfffecc66.toInt())))

        add(SmallColorOption(CommonStrings.pesdk_color_bittersweet, ColorValue(0xfffff763.toInt())))
        add(SmallColorOption(CommonStrings.pesdk_color_grapefruit, ColorValue(0xffcbff65.toInt())))
        add(SmallColorOption(CommonStrings.pesdk_color_electric_violet, ColorValue(0xff9cef96.toInt())))
        add(SmallColorOption(CommonStrings.pesdk_color_jaffa, ColorValue(0xff54ffea.toInt())))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

    /**
     * The color which should be used as the default text color.
     * If it is null, [getDefaultTextColor] picks one from [textColorList].
     */
    private var defaultTextColorValue: Int? by SettingDelegate(null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

    /**
     * The layout which should be used as the default text design.
     * If it is null, [getDefaultLayoutId] uses the first entry of [textDesignList].
     */
    private var defaultLayoutIdValue: String? by SettingDelegate(null, String::class.java, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

    /**
     * The text color options.
     * You can modify this list to your needs but at least one entry is required!
     * If the color list is empty then a exception will be thrown by [getDefaultTextColor]
     */
    val textColorList: ArrayList<ColorOption>
        get() = colorListValue

    /**
     * Returns the color which is used as the default color for text.
     * If none is set, the first entry of [textColorList] that is not a [TintOption]
     * (or the last entry, if all are) is taken and stored as the default.
     * @return [Int]
     */
    fun getDefaultTextColor(): Int = defaultTextColorValue ?: if (colorListValue.size > 0) {
        // Example: for [TintOption A, SmallColorOption B], the loop sets colorOption to A, does
        // not break, then sets it to B and breaks, so B is chosen; if every entry is a TintOption,
        // the loop ends on the last one.
        var colorOption: ColorOption? = null
        for (option in colorListValue) {
            colorOption = option
            if (option !is TintOption) {
                break
            }
        }
        // The !! cannot fail here because the size check guarantees at least one loop pass; the
        // resolved color is written back, so later calls return it even if the list changes.
        colorOption!!.color.colorValue.also {
            defaultTextColorValue = it
        }
    } else {
        // Reached only when no default color is stored and the palette is empty.
        throw RuntimeException("The UiConfigTextDesign.textColorList is empty, please provide at minimum one item or set " +
                "UiConfigTextDesign.setDefaultTextColor(int color)")
    }

    /**
     * Returns the id of the default layout.
     * If none is set, the first entry of [textDesignList] is taken and stored as the default.
     * @return [String]
     */
    fun getDefaultLayoutId(): String = defaultLayoutIdValue ?: if (textDesignList.size > 0) {
        // Takes the identifier of entry 0 and stores it, so the default stays fixed after the
        // first call even if textDesignList is reordered later.
        textDesignList[0]!!.identifier.also {
            defaultLayoutIdValue = it
        }
    } else {
        throw RuntimeException("The UiConfigTextDesign.textDesignList is empty, please provide at minimum one item or set " +
                "UiConfigTextDesign.setDefaultLayoutId((String id)")
    }

    fun isPersistent(): Boolean = false

    override fun clone(): Any = super.clone()

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android's Parcelable
        // mechanism looks for it.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTextDesign> = object : Parcelable.Creator<UiConfigTextDesign> {
            // Rebuilds the settings by passing the parcel to the constructor, which hands it on to
            // ImglySettings.
            override fun createFromParcel(source: Parcel) = UiConfigTextDesign(source)

            override fun newArray(size: Int) = arrayOfNulls<UiConfigTextDesign>(size)
        }
    }
}
