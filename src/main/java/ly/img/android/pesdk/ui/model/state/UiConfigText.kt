package ly.img.android.pesdk.ui.model.state

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.fonts.ColorValue
import app.item.ItemType
import app.option.AdjustmentOption
import app.option.AlignOption
import app.option.ColorOption
import app.option.FontOption
import app.option.FontPreviewOption
import app.option.ImageOption
import app.option.ModeImageOption
import app.option.PresetOption
import app.option.SeparatorOption
import app.option.StateQuickOption
import app.option.TintOption
import app.option.ToneOption
import app.product.Product
import app.resources.ColorRes
import app.resources.ImageRes
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Holds the option, font and color lists of the text tool and resolves the default font and colors
 * lazily from those lists.
 */
open class UiConfigText : ImglySettings {

    // =============================================================================================
    // Settings
    // =============================================================================================

    private val optionListDelegate = SettingDelegate(
            DataSourceArrayList<ModeImageOption>().apply {
                add(AdjustmentOption(13))
                add(AdjustmentOption(2))
                add(ToneOption(3, 0))
                add(ToneOption(4, 0))
                add(AlignOption(5, Paint.Align.CENTER))
            },
            DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    val optionList: DataSourceArrayList<ModeImageOption>
        get() = optionListDelegate.f(this, UiConfigText::optionList) as DataSourceArrayList<ModeImageOption>

    private val quickOptionsListDelegate = SettingDelegate(
            DataSourceArrayList<ModeImageOption>().apply {
                add(PresetOption(0))
                add(PresetOption(9))
                add(SeparatorOption(1))
                add(StateQuickOption(8, ItemType.SELECTOR, ImageRes.fontSelector))
                add(SeparatorOption(1))
                add(ImageOption(11, ImageRes.confirm, false))
                add(ImageOption(12, ImageRes.cancel, false))
            },
            DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    val quickOptionsList: DataSourceArrayList<ModeImageOption>
        get() = quickOptionsListDelegate.f(this, UiConfigText::quickOptionsList) as DataSourceArrayList<ModeImageOption>

    private val fontListDelegate = SettingDelegate(
            DataSourceIdItemList<FontOption>().apply {
                // Add a listener to the data list to keep the fontPreviewList in sync with the fontList
                g(object : DataSourceArrayList.a_2 {
                    // Each list-changing callback rebuilds the whole preview list from the current
                    // font data instead of patching it, so both lists keep the same order.
                    override fun A(data: List<*>) {
                        val previewList = fontPreviewList
                        // Clearing first matters because fillFontPreviewList only appends; without
                        // it every change would duplicate all previews.
                        previewList.clear()
                        fillFontPreviewList(data, previewList)
                    }

                    // This callback and y leave the preview list as it is.
                    override fun C(data: List<*>, key: Int, length: Int) {
                    }

                    override fun D(data: List<*>, key: Int, length: Int) {
                        val previewList = fontPreviewList
                        previewList.clear()
                        fillFontPreviewList(data, previewList)
                    }

                    override fun c(data: List<*>, dataSelectionIndex: Int) {
                        val previewList = fontPreviewList
                        previewList.clear()
                        fillFontPreviewList(data, previewList)
                    }

                    override fun n(data: List<*>, key: Int) {
                        val previewList = fontPreviewList
                        previewList.clear()
                        fillFontPreviewList(data, previewList)
                    }

                    override fun o(data: List<*>, noId: Int, maxLength: Int) {
                        val previewList = fontPreviewList
                        previewList.clear()
                        fillFontPreviewList(data, previewList)
                    }

                    override fun w(data: List<*>, key: Int) {
                        val previewList = fontPreviewList
                        previewList.clear()
                        fillFontPreviewList(data, previewList)
                    }

                    override fun y(data: List<*>, columnLength: Int) {
                    }
                })
            },
            DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    val fontList: DataSourceIdItemList<FontOption>
        get() = fontListDelegate.f(this, UiConfigText::fontList) as DataSourceIdItemList<FontOption>

    /**
     * Starts empty and is rebuilt by the listener on fontList when that list changes.
     */
    private val fontPreviewListDelegate = SettingDelegate(
            DataSourceIdItemList<FontPreviewOption>(),
            DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    val fontPreviewList: DataSourceIdItemList<FontPreviewOption>
        get() = fontPreviewListDelegate.f(this, UiConfigText::fontPreviewList) as DataSourceIdItemList<FontPreviewOption>

    private val textColorListDelegate = SettingDelegate(
            DataSourceArrayList<ColorOption>().apply {
                add(TintOption(ColorRes.tint))
                // Hex literals above 0x7fffffff are Long in Kotlin; toInt keeps the low 32 bits as
                // a signed ARGB Int, so 0xff000000 becomes -16777216.
                add(ColorOption(ColorRes.white, ColorValue(0xffffffff.toInt())))
                add(ColorOption(ColorRes.gray, ColorValue(0xff7d7d7d.toInt())))
                add(ColorOption(ColorRes.black, ColorValue(0xff000000.toInt())))
                add(ColorOption(ColorRes.lightBlue, ColorValue(0xff66ccff.toInt())))
                add(ColorOption(ColorRes.blue, ColorValue(0xff6686ff.toInt())))
                add(ColorOption(ColorRes.purple, ColorValue(0xff8666ff.toInt())))
                add(ColorOption(ColorRes.violet, ColorValue(0xffbd67e3.toInt())))
                add(ColorOption(ColorRes.pink, ColorValue(0xffff65cb.toInt())))
                add(ColorOption(ColorRes.red, ColorValue(0xffe75050.toInt())))
                add(ColorOption(ColorRes.orange, ColorValue(0xfff28855.toInt())))
                add(ColorOption(ColorRes.gold, ColorValue(0xfffecc66.toInt())))
                add(ColorOption(ColorRes.yellow, ColorValue(0xfffff763.toInt())))
                add(ColorOption(ColorRes.lime, ColorValue(0xffcbff65.toInt())))
                add(ColorOption(ColorRes.green, ColorValue(0xff9cef96.toInt())))
                add(ColorOption(ColorRes.aqua, ColorValue(0xff54ffea.toInt())))
            },
            DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    val textColorList: DataSourceArrayList<ColorOption>
        get() = textColorListDelegate.f(this, UiConfigText::textColorList) as DataSourceArrayList<ColorOption>

    private val textBackgroundColorListDelegate = SettingDelegate(
            DataSourceArrayList<ColorOption>().apply {
                add(TintOption(ColorRes.tint))
                // 0x00000000 already fits in an Int, so it needs no conversion; alpha 0 makes this
                // entry fully transparent.
                add(ColorOption(ColorRes.transparent, ColorValue(0x00000000)))

                add(ColorOption(ColorRes.white, ColorValue(0xffffffff.toInt())))
                add(ColorOption(ColorRes.gray, ColorValue(0xff7d7d7d.toInt())))
                add(ColorOption(ColorRes.black, ColorValue(0xff000000.toInt())))
                add(ColorOption(ColorRes.lightBlue, ColorValue(0xff66ccff.toInt())))
                add(ColorOption(ColorRes.blue, ColorValue(0xff6686ff.toInt())))
                add(ColorOption(ColorRes.purple, ColorValue(0xff8666ff.toInt())))
                add(ColorOption(ColorRes.violet, ColorValue(0xffbd67e3.toInt())))
                add(ColorOption(ColorRes.pink, ColorValue(0xffff65cb.toInt())))
                add(ColorOption(ColorRes.red, ColorValue(0xffe75050.toInt())))
                add(ColorOption(ColorRes.orange, ColorValue(0xfff28855.toInt())))
                add(ColorOption(ColorRes.gold, ColorValue(0xfffecc66.toInt())))
                add(ColorOption(ColorRes.yellow, ColorValue(0xfffff763.toInt())))
                add(ColorOption(ColorRes.lime, ColorValue(0xffcbff65.toInt())))
                add(ColorOption(ColorRes.green, ColorValue(0xff9cef96.toInt())))
                add(ColorOption(ColorRes.aqua, ColorValue(0xff54ffea.toInt())))
            },
            DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    val textBackgroundColorList: DataSourceArrayList<ColorOption>
        get() = textBackgroundColorListDelegate.f(this, UiConfigText::textBackgroundColorList) as DataSourceArrayList<ColorOption>

    private val defaultTextColorRawDelegate = SettingDelegate(
            null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Null means not yet resolved; getDefaultTextColor fills it on first use.
     */
    private var defaultTextColorRaw: Int?
        get() = defaultTextColorRawDelegate.f(this, UiConfigText::defaultTextColorRaw) as Int?
        set(value) = defaultTextColorRawDelegate.m(this, UiConfigText::defaultTextColorRaw, value)

    private val defaultTextBackgroundColorDelegate = SettingDelegate(
            null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Null means not yet resolved; getDefaultTextBackgroundColor fills it on first use.
     */
    private var defaultTextBackgroundColor: Int?
        get() = defaultTextBackgroundColorDelegate.f(this, UiConfigText::defaultTextBackgroundColor) as Int?
        set(value) = defaultTextBackgroundColorDelegate.m(this, UiConfigText::defaultTextBackgroundColor, value)

    private val defaultFontIdValueDelegate = SettingDelegate(
            null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Null until getDefaultFontId resolves it from the first entry of fontList.
     */
    private var defaultFontIdValue: String?
        get() = defaultFontIdValueDelegate.f(this, UiConfigText::defaultFontIdValue) as String?
        set(value) = defaultFontIdValueDelegate.m(this, UiConfigText::defaultFontIdValue, value)

    private val defaultTextAlignmentValueDelegate = SettingDelegate(
            Paint.Align.CENTER, Paint.Align::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * No setter is declared here, so this class only reads the value; its default is
     * Paint.Align.CENTER, the same as the AlignOption in optionList.
     */
    private val defaultTextAlignmentValue: Paint.Align
        get() = defaultTextAlignmentValueDelegate.f(this, UiConfigText::defaultTextAlignmentValue) as Paint.Align

    @JvmOverloads
    constructor(parcelIn: Parcel? = null) : super(parcelIn)

    override fun G() {
        // The filter below runs after the base call, so it acts on whatever optionList holds at
        // that point.
        super.G()
        // Option 13 is only offered in the VESDK product
        if (F() != Product.VESDK) {
            // Removes every entry of kind 13, duplicates included, and keeps the rest in order.
            optionList.removeAll { it.kind == 13 }
        }
    }

    override fun O(): Boolean {
        return false
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * This font typeface will be selected if no font is set.
     */
    fun getDefaultFontId(): String {
        // The first resolved id is cached in defaultFontIdValue, so later changes to fontList do
        // not move an already resolved default.
        var fontId = defaultFontIdValue
        if (fontId == null) {
            fontId = fontList.firstOrNull()?.identifier
            // On an empty fontList this stores null before throwing, so the next call reads
            // fontList again.
            defaultFontIdValue = fontId
            if (fontId == null) {
                throw RuntimeException("The UiConfigText.fontList is empty, please provide at minimum one item or set UiConfigText.setDefaultFont(String id)")
            }
        }
        return fontId
    }

    /**
     * This text alignment will be selected at start
     */
    fun getDefaultTextAlignment() = defaultTextAlignmentValue


    /**
     * This text background color will be selected at start.
     */
    fun getDefaultTextBackgroundColor(): Int {
        val color = defaultTextBackgroundColor
        if (color != null) {
            return color
        }
        if (textBackgroundColorList.size <= 0) {
            throw RuntimeException(
                    "The UiConfigText.textBackgroundColorList is empty, please provide at minimum one item or set"
                            + " UiConfigText.setDefaultTextBackgroundColor(int color)"
            )
        }
        // First entry that is not a tint entry, else the last entry
        var item: ColorOption? = null
        // With the default list, index 0 is the tint entry, so the loop stops at transparent and
        // the default background is 0x00000000, which is 0.
        for (option in textBackgroundColorList) {
            item = option
            if (option !is TintOption) {
                break
            }
        }
        // item is not null here because the size check above guarantees at least one pass through
        // the loop. The color is cached, so later calls skip the search.
        return item!!.color.getColor().also {
            defaultTextBackgroundColor = it
        }
    }


    /**
     * This text color will be selected at start.
     */
    fun getDefaultTextColor(): Int {
        val color = defaultTextColorRaw
        if (color != null) {
            return color
        }
        if (textColorList.size <= 0) {
            throw RuntimeException(
                    "The UiConfigText.textColorList is empty, please provide at minimum one item or set "
                            + "UiConfigText.setDefaultTextColor(int color)"
            )
        }
        // First entry that is not a tint entry, else the last entry
        var item: ColorOption? = null
        // With the default list the loop stops at white, 0xffffffff, which is -1 as an Int.
        for (option in textColorList) {
            item = option
            if (option !is TintOption) {
                break
            }
        }
        return item!!.color.getColor().also {
            defaultTextColorRaw = it
        }
    }

    /**
     * Transform the fontList into a fontPreviewList.
     *
     * @param data The fontList
     * @param previewList The fontPreviewList
     *
     * @see fontPreviewList
     */
    private fun fillFontPreviewList(
            data: List<*>,
            previewList: DataSourceIdItemList<FontPreviewOption>
    ): DataSourceIdItemList<FontPreviewOption> {
        // Entries that are not FontOption are skipped, so the preview list can be shorter than
        // data; each kept entry copies its identifier and label.
        data.forEach { option ->
            if (option !is FontOption) {
                return@forEach
            }

            previewList.add(FontPreviewOption(option.identifier, option.label))
        }
        // Returns the same list it was given, now holding the appended previews.
        return previewList
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> =
                object : Parcelable.Creator<UiConfigText> {
                    override fun createFromParcel(source: Parcel): UiConfigText {
                        return UiConfigText(source)
                    }

                    override fun newArray(size: Int): Array<UiConfigText?> {
                        return arrayOfNulls(size)
                    }
                }

    }

}
