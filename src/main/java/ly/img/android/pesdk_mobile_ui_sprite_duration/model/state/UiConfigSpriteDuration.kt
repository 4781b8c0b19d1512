/*
 * Holds the UI configuration for the sprite duration tool. Its one setting is a quick option list
 * with a prebuilt default, declared through a SettingDelegate. SpriteDurationToolPanel reads that
 * list in createQuickOptionList to fill its option bar. Instances are rebuilt from a Parcel
 * through CREATOR, and the class reports itself as not revertible.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.model.state

import android.os.Parcel
import android.os.Parcelable
import app.option.OptionListUtils
import app.option.StateQuickOption
import option.ToggleOption
import app.option.ModeImageOption
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel
import ly.img.android.pesdk.ui.R

/**
 * The optional parcel goes straight to ImglySettings; CREATOR passes a non-null Parcel when
 * unparcelling, while a null parcel gives an instance whose list holds the default built below.
 */
open class UiConfigSpriteDuration(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * SpriteDurationToolPanel returns this property unchanged from createQuickOptionList as its
     * quick option items. The option kinds used here are the panel's OPTION_ constants, which its
     * click handler and onMenuChanged switch on, so the two files must agree on them.
     */
    val quickOptionListTrimView: DataSourceArrayList<ModeImageOption> by SettingDelegate(
        DataSourceArrayList<ModeImageOption>().apply {
            // Fills the list with the option groups: an empty group, play/pause, undo/redo.
            OptionListUtils.addGroups(
                list = this,
                groups = listOf(
                    emptyList(),
                    listOf(
                        StateQuickOption(
                            SpriteDurationToolPanel.OPTION_PLAY_PAUSE,
                            R.string.sprite_duration_play_pause,
                            ImageSource.create(R.drawable.imgly_icon_play_pause),
                        )
                    ),
                    listOf(
                        ToggleOption(SpriteDurationToolPanel.OPTION_UNDO, R.drawable.editor_icon_undo, false),
                        ToggleOption(SpriteDurationToolPanel.OPTION_REDO, R.drawable.editor_icon_redo, false),
                    ),
                )
            )
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Returns false unconditionally, whatever values the settings hold.
     */
    override fun isRevertible2(): Boolean = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigSpriteDuration> = object : Parcelable.Creator<UiConfigSpriteDuration> {
            // Delegates to the constructor with the non-null Parcel, the path Android takes when
            // it recreates this config from a parcel.
            override fun createFromParcel(source: Parcel): UiConfigSpriteDuration = UiConfigSpriteDuration(source)

            override fun newArray(size: Int): Array<UiConfigSpriteDuration?> = arrayOfNulls(size)
        }
    }

}
