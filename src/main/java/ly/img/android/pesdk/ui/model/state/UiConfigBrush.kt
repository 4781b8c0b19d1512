package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import brush.ImagePaths
import brush.OptionIds
import colors.ColorValue
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import option.ActionIconOption
import app.option.ColorOption
import option.DividerOption
import option.IconOption
import app.option.ModeImageOption
import option.SizeOption
import app.option.SpaceOption
import app.option.StateQuickOption
import app.option.TintOption
import option.ToggleOption
import resources.ColorResources
import resources.IconRes

/**
 * Brush UI parts configuration.
 */
open class UiConfigBrush(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The copy is made entirely by ImglySettings; this class adds no copying of its own.
     */
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * The TintOption goes first on purpose: resolveDefaultBrushColor skips it, so the white entry
     * becomes the default while no default is set.
     */
    private var colorList: DataSourceArrayList<ColorOption> by SettingDelegate(
        DataSourceArrayList<ColorOption>().apply {
            add(TintOption(ColorResources.tint))
            add(ColorOption(ColorResources.white, ColorValue(-1)))
            add(ColorOption(ColorResources.gray, ColorValue(-8553091)))
            add(ColorOption(ColorResources.black, ColorValue(-16777216)))
            add(ColorOption(ColorResources.lightBlue, ColorValue(-10040065)))
            add(ColorOption(ColorResources.blue, ColorValue(-10057985)))
            add(ColorOption(ColorResources.purple, ColorValue(-7969025)))
            add(ColorOption(ColorResources.orchid, ColorValue(-4364317)))
            add(ColorOption(ColorResources.pink, ColorValue(-39477)))
            add(ColorOption(ColorResources.red, ColorValue(-1617840)))
            add(ColorOption(ColorResources.orange, ColorValue(-882603)))
            add(ColorOption(ColorResources.gold, ColorValue(-78746)))
            add(ColorOption(ColorResources.yellow, ColorValue(-2205)))
            add(ColorOption(ColorResources.lime, ColorValue(-3408027)))
            add(ColorOption(ColorResources.green, ColorValue(-6492266)))
            add(ColorOption(ColorResources.aqua, ColorValue(-11206678)))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    /**
     * Stays null until resolveDefaultBrushColor fills it from colorList. After that it is kept, so
     * later edits to colorList do not change a default that is already resolved.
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
     * The default hardness range is 0.01 to 1.0.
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
    /**
     * The default size range is 0.0 to 0.125.
     */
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
            // Entries keep the order they are added in.
            add(ActionIconOption(7, OptionIds.deleteTitle, ImageSource.create(IconRes.deleteIcon)))
            add(SpaceOption(48))
            add(DividerOption(1))
            add(StateQuickOption(6, OptionIds.toFrontTitle, ImageSource.create(IconRes.toFrontIcon)))
            add(DividerOption(1))
            add(ToggleOption(3, IconRes.brushPrimaryToggleIcon, false))
            add(ToggleOption(2, IconRes.brushSecondaryToggleIcon, false))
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
            add(IconOption(1, OptionIds.firstOptionTitle, ImageSource.create(IconRes.sharedOptionIcon)))
            add(IconOption(5, OptionIds.secondOptionTitle, ImageSource.create(ImagePaths.secondOptionIcon)))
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
        val integer = defaultBrushColor
        var i = -1
        if (integer == null) {
            // Only an empty list throws. A list holding nothing but TintOption entries falls
            // through and returns -1 instead.
            if (colorList.size <= 0) {
                throw RuntimeException("The UiConfigBrush.colorList is empty, please provide at minimum one item or set UiConfigBrush.setDefaultBrushColor(String id)")
            }
            // Neither -1 return is stored, so every call repeats the search until a usable color
            // is found.
            val colorOption = colorList.find { it !is TintOption } ?: return i
            val color = colorOption.color ?: return i
            i = color.toArgb()
            // Cached here so later calls return it directly, even if colorList changes afterwards.
            defaultBrushColor = i
            return i
        } else return defaultBrushColor!!
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigBrush> = object : Parcelable.Creator<UiConfigBrush> {
            override fun createFromParcel(source: Parcel): UiConfigBrush? {
                return UiConfigBrush(source)
            }

            // Every slot starts as null for the caller to fill.
            override fun newArray(size: Int): Array<UiConfigBrush?> {
                return arrayOfNulls(size)
            }
        }
    }
}
