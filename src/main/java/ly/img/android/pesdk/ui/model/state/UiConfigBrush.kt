/*
 * Holds brush-tool settings as delegated properties on ImglySettings: a private palette of color
 * options, an optional default color, hardness and size bounds, and two lists of option entries.
 * Each property is backed by a SettingDelegate built from a prebuilt value and the same revert and
 * flag arguments. colorOptions hands out the palette object itself, and resolveDefaultBrushColor
 * reads that palette lazily to fill in the default color the first time it is asked. CREATOR
 * rebuilds an instance by passing a Parcel through the constructor to ImglySettings.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.fonts.ColorAsset as ColorValue
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import app.option.ModeImageOption as ActionIconOption
import app.option.ColorOption
import option.SeparatorOption as DividerOption
import app.option.ModeImageOption as IconOption
import app.option.ModeImageOption
import option.SizeOption
import app.option.SpaceOption
import app.option.StateQuickOption
import app.option.TintOption
import option.ToggleOption
import ly.img.android.pesdk.ui.R

/**
 * Brush UI parts configuration.
 */
open class UiConfigBrush(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Defers entirely to ImglySettings.clone and adds no copying of its own.
     */
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * TintOption is added first, and resolveDefaultBrushColor skips TintOption entries, so the
     * first plain ColorOption after it becomes the fallback default.
     */
    private var colorList: DataSourceArrayList<ColorOption> by SettingDelegate(
        DataSourceArrayList<ColorOption>().apply {
            add(TintOption(R.string.imgly_color_tint))
            add(ColorOption(R.string.imgly_color_white, ColorValue(-1)))
            add(ColorOption(R.string.imgly_color_gray, ColorValue(-8553091)))
            add(ColorOption(R.string.imgly_color_black, ColorValue(-16777216)))
            add(ColorOption(R.string.imgly_color_lightBlue, ColorValue(-10040065)))
            add(ColorOption(R.string.imgly_color_blue, ColorValue(-10057985)))
            add(ColorOption(R.string.imgly_color_purple, ColorValue(-7969025)))
            add(ColorOption(R.string.imgly_color_violet, ColorValue(-4364317)))
            add(ColorOption(R.string.imgly_color_pink, ColorValue(-39477)))
            add(ColorOption(R.string.imgly_color_red, ColorValue(-1617840)))
            add(ColorOption(R.string.imgly_color_orange, ColorValue(-882603)))
            add(ColorOption(R.string.imgly_color_gold, ColorValue(-78746)))
            add(ColorOption(R.string.imgly_color_yellow, ColorValue(-2205)))
            add(ColorOption(R.string.imgly_color_lime, ColorValue(-3408027)))
            add(ColorOption(R.string.imgly_color_green, ColorValue(-6492266)))
            add(ColorOption(R.string.imgly_color_aqua, ColorValue(-11206678)))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    /**
     * Stays null until it is set or until resolveDefaultBrushColor fills it from the palette; the
     * boxed Int class is passed because the property is nullable.
     */
    private var defaultBrushColor: Int? by SettingDelegate(
        null,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    /**
     * Hardness bounds start at 0.01 and 1.0 and size bounds at 0.0 and 0.125; nothing in this
     * class checks that a minimum stays below its maximum, so callers setting them must keep that
     * order.
     */
    var maximumHardness: Float by SettingDelegate(
        1.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    var minimumHardness: Float by SettingDelegate(
        0.01f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    var maximumSize: Float by SettingDelegate(
        0.125f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    var minimumSize: Float by SettingDelegate(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * The quick options list for the brush.
     */
    val quickOptionList: DataSourceArrayList<ModeImageOption> by SettingDelegate(
        DataSourceArrayList<ModeImageOption>().apply {
            // Entries keep insertion order: the delete action, a SpaceOption and a DividerOption,
            // the to-front state option followed by a divider, then the undo and redo toggles,
            // both created with false.
            add(ActionIconOption(7, R.string.editor_option_delete, ImageSource.create(R.drawable.editor_icon_option_delete)))
            add(SpaceOption(48))
            add(DividerOption(1))
            add(StateQuickOption(6, R.string.brush_to_front, ImageSource.create(R.drawable.brush_to_front)))
            add(DividerOption(1))
            add(ToggleOption(3, R.drawable.brush_undo, false))
            add(ToggleOption(2, R.drawable.brush_redo, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    val optionList: DataSourceArrayList<IconOption> by SettingDelegate(
        DataSourceArrayList<IconOption>().apply {
            add(SizeOption(4, 0))
            add(IconOption(1, R.string.brush_option_color, ImageSource.create(R.drawable.brush_option_color)))
            add(IconOption(5, R.string.brush_option_hardness, ImageSource.create(R.drawable.brush_option_hardness)))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * The color options list for the brush.
     */
    val colorOptions: ArrayList<ColorOption> get() = colorList

    /**
     * Returns the default brush color. If none is set, the first entry of the color list
     * that is not a [TintOption] is used and stored as default.
     */
    fun resolveDefaultBrushColor(): Int {
        // With the built-in palette, defaultBrushColor is null and the list is not empty, so find
        // skips the leading TintOption and picks the imgly_color_white entry, whose colorValue is
        // stored and returned; later calls return the stored value even if the palette changes.
        val integer = defaultBrushColor
        var i = -1
        if (integer == null) {
            // An empty palette throws instead of returning a fallback.
            if (colorList.size <= 0) {
                throw RuntimeException("The UiConfigBrush.colorList is empty, please provide at minimum one item or set UiConfigBrush.setDefaultBrushColor(String id)")
            }
            // If every entry is a TintOption, or the chosen entry has no color, -1 is returned and
            // nothing is stored, so the next call searches again.
            val colorOption = colorList.find { it !is TintOption } ?: return i
            val color = colorOption.color ?: return i
            i = color.colorValue
            defaultBrushColor = i
            return i
        } else return defaultBrushColor!!
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigBrush> = object : Parcelable.Creator<UiConfigBrush> {
            // Rebuilds the settings by handing the parcel to the constructor, which passes it on
            // to ImglySettings.
            override fun createFromParcel(source: Parcel): UiConfigBrush? {
                return UiConfigBrush(source)
            }

            override fun newArray(size: Int): Array<UiConfigBrush?> {
                return arrayOfNulls(size)
            }
        }
    }
}
