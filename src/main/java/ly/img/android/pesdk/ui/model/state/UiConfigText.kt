/*
 * Holds the text tool's configurable settings: the tool option bar, the quick-option bar, the font
 * list with a derived preview list, two color palettes, and the default font, colors and
 * alignment. Each setting lives in a SettingDelegate and is read through a property that passes
 * `this` and the property reference to it. When a StateHandler attaches, onManagerAttached trims
 * the option bar for the config provider and, if no fonts were supplied, fills fontList from the
 * bundled font assets. A callback on fontList rebuilds fontPreviewList whenever the font list
 * reports a change. The default getters work out a value from their list on first call and store
 * it, so later list edits leave a stored default as it is.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.fonts.ColorAsset
import app.fonts.BundledFont
import app.option.AdjustmentOption
import app.option.AlignOption
import app.option.ColorOption
import app.option.FontOption
import app.option.FontPreviewOption
import app.option.ModeImageOption
import app.option.PresetOption
import app.option.StateQuickOption
import app.option.TintOption
import app.option.ToneOption
import app.lists.IdMappedList
import config.ConfigProvider
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.DataSourceArrayList
import option.SeparatorOption
import option.ToggleOption

open class UiConfigText : ImglySettings {

    // =============================================================================================
    // Settings
    // =============================================================================================

    private val optionListDelegate = SettingDelegate(
            DataSourceArrayList<ModeImageOption>().apply {
                // Default option bar in display order; onManagerAttached later removes any entry
                // whose kind equals 13 unless the provider is VESDK.
                add(AdjustmentOption(13))
                add(AdjustmentOption(2))
                add(ToneOption(3, 0))
                add(ToneOption(4, 0))
                // The align option starts at CENTER, the same value defaultTextAlignmentValue
                // defaults to.
                add(AlignOption(5, Paint.Align.CENTER))
            },
            DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * There is no setter, so the option bar is changed by mutating the returned list in place, as
     * onManagerAttached does with removeAll.
     */
    val optionList: DataSourceArrayList<ModeImageOption>
        get() = optionListDelegate.getValue(this, UiConfigText::optionList) as DataSourceArrayList<ModeImageOption>

    private val quickOptionsListDelegate = SettingDelegate(
            DataSourceArrayList<ModeImageOption>().apply {
                // Default quick bar: two presets, a separator, the delete action, another
                // separator, then undo and redo toggles that start as false.
                add(PresetOption(0))
                add(PresetOption(9))
                add(SeparatorOption(1))
                // The delete entry carries both a label string and an icon loaded through
                // ImageSource.create.
                add(StateQuickOption(8, R.string.imgly_text_option_delete, ImageSource.create(R.drawable.imgly_icon_text_delete)))
                add(SeparatorOption(1))
                add(ToggleOption(11, R.drawable.imgly_icon_text_undo, false))
                add(ToggleOption(12, R.drawable.imgly_icon_text_redo, false))
            },
            DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    val quickOptionsList: DataSourceArrayList<ModeImageOption>
        get() = quickOptionsListDelegate.getValue(this, UiConfigText::quickOptionsList) as DataSourceArrayList<ModeImageOption>

    /**
     * fontList starts empty so that onManagerAttached can tell whether the app supplied its own
     * fonts; the callback registered here is the only code in this class that writes
     * fontPreviewList.
     */
    private val fontListDelegate = SettingDelegate(
            IdMappedList<FontOption>().apply {
                // Add a listener to the data list to keep the fontPreviewList in sync with the fontList
                addCallback(object : DataSourceArrayList.Callback {
                    // Every handler except onListItemAdded clears the preview list and rebuilds it
                    // from data, so the preview mirrors fontList's order instead of being patched
                    // item by item.
                    override fun onChanged(data: List<*>) {
                        // fontPreviewList is read inside the handler rather than captured here,
                        // because fontPreviewListDelegate is declared further down and is not yet
                        // set while this initializer runs.
                        val previewList = fontPreviewList
                        // Clearing first keeps the rebuild from appending a second copy of every
                        // preview entry.
                        previewList.clear()
                        fillFontPreviewList(data, previewList)
                    }

                    // onListItemAdded, further below, leaves the preview list as it is.
                    // Removals are told before the fonts leave data, so those are skipped here.
                    override fun onRangeRemoved(data: List<*>, key: Int, length: Int) {
                        val previewList = fontPreviewList
                        previewList.clear()
                        // data still holds the fonts about to leave, so entries are dropped by
                        // position before mapping.
                        fillFontPreviewList(data.filterIndexed { index, _ -> index !in key..length }, previewList)
                    }

                    override fun onRangeInserted(data: List<*>, key: Int, length: Int) {
                        val previewList = fontPreviewList
                        previewList.clear()
                        fillFontPreviewList(data, previewList)
                    }

                    override fun onItemAdded(data: List<*>, dataSelectionIndex: Int) {
                        val previewList = fontPreviewList
                        previewList.clear()
                        fillFontPreviewList(data, previewList)
                    }

                    override fun onListItemChanged(data: List<*>, key: Int) {
                        val previewList = fontPreviewList
                        previewList.clear()
                        fillFontPreviewList(data, previewList)
                    }

                    // noId and maxLength are not used; the preview is rebuilt from all of data.
                    override fun onRangeChanged(data: List<*>, noId: Int, maxLength: Int) {
                        val previewList = fontPreviewList
                        previewList.clear()
                        fillFontPreviewList(data, previewList)
                    }

                    override fun onItemRemoved(data: List<*>, key: Int) {
                        val previewList = fontPreviewList
                        previewList.clear()
                        // The item at index key is still in data, so it is filtered out by index;
                        // with fonts [A, B, C] and key 1 the preview becomes [A, C].
                        fillFontPreviewList(data.filterIndexed { index, _ -> index != key }, previewList)
                    }

                    override fun onListItemAdded(data: List<*>, columnLength: Int) {
                    }
                })
            },
            IdMappedList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Exposed without a setter; fonts are added or removed on the returned list, and the callback
     * above then refreshes fontPreviewList.
     */
    val fontList: IdMappedList<FontOption>
        get() = fontListDelegate.getValue(this, UiConfigText::fontList) as IdMappedList<FontOption>

    /**
     * Starts empty and is filled only by the fontList callback through fillFontPreviewList.
     */
    private val fontPreviewListDelegate = SettingDelegate(
            IdMappedList<FontPreviewOption>(),
            IdMappedList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Each entry carries the same identifier and label as its FontOption, so an id picked here
     * matches the fontList entry.
     */
    val fontPreviewList: IdMappedList<FontPreviewOption>
        get() = fontPreviewListDelegate.getValue(this, UiConfigText::fontPreviewList) as IdMappedList<FontPreviewOption>

    /**
     * Index 0 is the tint entry; getDefaultTextColor passes over it and, with these defaults,
     * picks the white entry at index 1.
     */
    private val textColorListDelegate = SettingDelegate(
            DataSourceArrayList<ColorOption>().apply {
                add(TintOption(R.string.imgly_color_tint))
                // toInt() is needed because a hex literal above Int.MAX_VALUE is typed as Long in
                // Kotlin; the conversion keeps the same 32 bits.
                add(ColorOption(R.string.imgly_color_white, ColorAsset(0xffffffff.toInt())))
                add(ColorOption(R.string.imgly_color_gray, ColorAsset(0xff7d7d7d.toInt())))
                add(ColorOption(R.string.imgly_color_black, ColorAsset(0xff000000.toInt())))
                add(ColorOption(R.string.imgly_color_lightBlue, ColorAsset(0xff66ccff.toInt())))
                add(ColorOption(R.string.imgly_color_blue, ColorAsset(0xff6686ff.toInt())))
                add(ColorOption(R.string.imgly_color_purple, ColorAsset(0xff8666ff.toInt())))
                add(ColorOption(R.string.imgly_color_violet, ColorAsset(0xffbd67e3.toInt())))
                add(ColorOption(R.string.imgly_color_pink, ColorAsset(0xffff65cb.toInt())))
                add(ColorOption(R.string.imgly_color_red, ColorAsset(0xffe75050.toInt())))
                add(ColorOption(R.string.imgly_color_orange, ColorAsset(0xfff28855.toInt())))
                add(ColorOption(R.string.imgly_color_gold, ColorAsset(0xfffecc66.toInt())))
                add(ColorOption(R.string.imgly_color_yellow, ColorAsset(0xfffff763.toInt())))
                add(ColorOption(R.string.imgly_color_lime, ColorAsset(0xffcbff65.toInt())))
                add(ColorOption(R.string.imgly_color_green, ColorAsset(0xff9cef96.toInt())))
                add(ColorOption(R.string.imgly_color_aqua, ColorAsset(0xff54ffea.toInt())))
            },
            DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    val textColorList: DataSourceArrayList<ColorOption>
        get() = textColorListDelegate.getValue(this, UiConfigText::textColorList) as DataSourceArrayList<ColorOption>

    /**
     * Same palette as textColorList plus a transparent entry right after the tint, so
     * getDefaultTextBackgroundColor picks transparent by default.
     */
    private val textBackgroundColorListDelegate = SettingDelegate(
            DataSourceArrayList<ColorOption>().apply {
                add(TintOption(R.string.imgly_color_tint))
                // This literal fits in Int, so unlike the other entries it needs no toInt().
                add(ColorOption(R.string.imgly_color_transparent, ColorAsset(0x00000000)))

                add(ColorOption(R.string.imgly_color_white, ColorAsset(0xffffffff.toInt())))
                add(ColorOption(R.string.imgly_color_gray, ColorAsset(0xff7d7d7d.toInt())))
                add(ColorOption(R.string.imgly_color_black, ColorAsset(0xff000000.toInt())))
                add(ColorOption(R.string.imgly_color_lightBlue, ColorAsset(0xff66ccff.toInt())))
                add(ColorOption(R.string.imgly_color_blue, ColorAsset(0xff6686ff.toInt())))
                add(ColorOption(R.string.imgly_color_purple, ColorAsset(0xff8666ff.toInt())))
                add(ColorOption(R.string.imgly_color_violet, ColorAsset(0xffbd67e3.toInt())))
                add(ColorOption(R.string.imgly_color_pink, ColorAsset(0xffff65cb.toInt())))
                add(ColorOption(R.string.imgly_color_red, ColorAsset(0xffe75050.toInt())))
                add(ColorOption(R.string.imgly_color_orange, ColorAsset(0xfff28855.toInt())))
                add(ColorOption(R.string.imgly_color_gold, ColorAsset(0xfffecc66.toInt())))
                add(ColorOption(R.string.imgly_color_yellow, ColorAsset(0xfffff763.toInt())))
                add(ColorOption(R.string.imgly_color_lime, ColorAsset(0xffcbff65.toInt())))
                add(ColorOption(R.string.imgly_color_green, ColorAsset(0xff9cef96.toInt())))
                add(ColorOption(R.string.imgly_color_aqua, ColorAsset(0xff54ffea.toInt())))
            },
            DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    val textBackgroundColorList: DataSourceArrayList<ColorOption>
        get() = textBackgroundColorListDelegate.getValue(this, UiConfigText::textBackgroundColorList) as DataSourceArrayList<ColorOption>

    /**
     * null means not chosen yet; getDefaultTextColor fills it on its first call and returns the
     * stored value from then on.
     */
    private val defaultTextColorRawDelegate = SettingDelegate<Int?>(
            null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Private, so within this class only getDefaultTextColor writes it.
     */
    private var defaultTextColorRaw: Int?
        get() = defaultTextColorRawDelegate.getValue(this, UiConfigText::defaultTextColorRaw) as Int?
        set(value) = defaultTextColorRawDelegate.setValue(this, UiConfigText::defaultTextColorRaw, value)

    /**
     * null until getDefaultTextBackgroundColor stores its first result here.
     */
    private val defaultTextBackgroundColorDelegate = SettingDelegate<Int?>(
            null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    private var defaultTextBackgroundColor: Int?
        get() = defaultTextBackgroundColorDelegate.getValue(this, UiConfigText::defaultTextBackgroundColor) as Int?
        set(value) = defaultTextBackgroundColorDelegate.setValue(this, UiConfigText::defaultTextBackgroundColor, value)

    /**
     * null until getDefaultFontId stores the identifier of the first fontList entry.
     */
    private val defaultFontIdValueDelegate = SettingDelegate<String?>(
            null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    private var defaultFontIdValue: String?
        get() = defaultFontIdValueDelegate.getValue(this, UiConfigText::defaultFontIdValue) as String?
        set(value) = defaultFontIdValueDelegate.setValue(this, UiConfigText::defaultFontIdValue, value)

    /**
     * Defaults to CENTER; this class never writes it, so getDefaultTextAlignment returns what the
     * delegate holds.
     */
    private val defaultTextAlignmentValueDelegate = SettingDelegate(
            Paint.Align.CENTER, Paint.Align::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    private val defaultTextAlignmentValue: Paint.Align
        get() = defaultTextAlignmentValueDelegate.getValue(this, UiConfigText::defaultTextAlignmentValue) as Paint.Align

    @JvmOverloads
    constructor(parcelIn: Parcel? = null) : super(parcelIn)

    /**
     * fontList and optionList are best read after this runs, because before it the provider filter
     * is not applied and fontList may still be empty.
     */
    override fun onManagerAttached(stateHandler: StateHandler) {
        super.onManagerAttached(stateHandler)
        // Option 13 is only offered in the VESDK product
        if (configProvider != ConfigProvider.VESDK) {
            optionList.removeAll { it.kind == 13 }
        }
        // Without a font list of the app's own, the fonts registered at start are offered.
        if (fontList.isEmpty()) {
            // Takes every BundledFont registered in AssetConfig, in the order the asset map yields
            // them.
            val fonts = stateHandler.getStateModel(AssetConfig::class.java).getAssetMap(BundledFont::class.java).toList()
            // Labels come from the asset id: strip the prefix, split on underscores, capitalize
            // each word's first character and join with spaces, so "imgly_font_my_font" becomes
            // "My Font". Adding through fontList lets its callback keep fontPreviewList in step.
            fontList.addAll(fonts.map { font ->
                FontOption(font.assetId, font.assetId.removePrefix("imgly_font_").split('_').joinToString(" ") { it.replaceFirstChar(Char::titlecase) })
            })
        }
    }

    /**
     * Returns false unconditionally, so this model reports itself as not revertible whatever its
     * contents.
     */
    override fun checkRevertible(): Boolean {
        return false
    }

    /**
     * Widened to public so code outside the class hierarchy can clone; the copy comes from the
     * base implementation.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * This font typeface will be selected if no font is set.
     */
    fun getDefaultFontId(): String {
        // A stored id wins; otherwise the first font in fontList becomes the default and is
        // stored, so reordering fontList later does not move it.
        var fontId = defaultFontIdValue
        if (fontId == null) {
            fontId = fontList.firstOrNull()?.identifier
            // Stored before the null check; storing null leaves the setting unchosen, so the next
            // call tries the list again.
            defaultFontIdValue = fontId
            if (fontId == null) {
                // Reached when fontList is empty, for example if this runs before
                // onManagerAttached filled the list and the app supplied no fonts.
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
        // A stored color is returned as is, even if it is no longer in the list.
        val color = defaultTextBackgroundColor
        if (color != null) {
            return color
        }
        // size is never negative, so this is an emptiness check.
        if (textBackgroundColorList.size <= 0) {
            throw RuntimeException(
                    "The UiConfigText.textBackgroundColorList is empty, please provide at minimum one item or set"
                            + " UiConfigText.setDefaultTextBackgroundColor(int color)"
            )
        }
        // First entry that is not a tint entry, else the last entry
        var item: ColorOption? = null
        // Leaves item at the first non-tint entry; if every entry is a TintOption the loop runs
        // out with item on the last one. The list is non-empty here, so item is never null at the
        // !! below.
        for (option in textBackgroundColorList) {
            item = option
            if (option !is TintOption) {
                break
            }
        }
        return item!!.color.colorValue.also {
            // Storing the result means later edits to textBackgroundColorList leave this default
            // unchanged.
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
        // Same search as for the background color; with the default palette the tint at index 0 is
        // passed over and white at index 1 is chosen.
        for (option in textColorList) {
            item = option
            if (option !is TintOption) {
                break
            }
        }
        return item!!.color.colorValue.also {
            // Stored so later calls skip the search and ignore later palette edits.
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
            previewList: IdMappedList<FontPreviewOption>
    ): IdMappedList<FontPreviewOption> {
        // Entries that are not FontOption are skipped, so the preview list can be shorter than
        // data.
        data.forEach { option ->
            if (option !is FontOption) {
                return@forEach
            }

            // Appends without clearing; each caller clears previewList first.
            previewList.add(FontPreviewOption(option.identifier, option.label))
        }
        // The returned list is the same instance passed in; the callers here ignore the return
        // value.
        return previewList
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> =
                object : Parcelable.Creator<UiConfigText> {
                    // Restores through the Parcel constructor, so the base class reads the stored
                    // settings back.
                    override fun createFromParcel(source: Parcel): UiConfigText {
                        return UiConfigText(source)
                    }

                    // Slots start null, as Parcelable.Creator.newArray expects.
                    override fun newArray(size: Int): Array<UiConfigText?> {
                        return arrayOfNulls(size)
                    }
                }

    }

}
