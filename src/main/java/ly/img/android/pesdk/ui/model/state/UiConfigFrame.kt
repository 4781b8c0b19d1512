/*
 * Holds frame-tool settings as delegated properties on ImglySettings: an id-mapped frame list that
 * starts empty, a list of three lookup options and a quick-options list. The frame list is kept in
 * a private val and exposed through frameList, which returns that same object, so callers fill it
 * in place rather than replacing it. Both option lists are vars, so they can be replaced with new
 * lists as well as edited. CREATOR rebuilds an instance from a Parcel through the constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import app.lists.IdMappedList as DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import option.SeparatorOption as DividerOption
import app.option.FrameOption
import app.option.LookupOption
import app.option.ModeImageOption
import app.option.StateQuickOption
import ly.img.android.pesdk.ui.R

/**
 * Frame UI parts configuration.
 */
open class UiConfigFrame(parcel: Parcel? = null) : ImglySettings(parcel) {

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Starts as an empty list, and entries exist only once callers add them through frameList.
     */
    private val frameListValue: DataSourceIdItemList<FrameOption> by SettingDelegate(
        DataSourceIdItemList<FrameOption>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    val frameList: DataSourceIdItemList<FrameOption> get() = frameListValue

    /**
     * The options list for the frame.
     */
    var optionList: DataSourceArrayList<ModeImageOption> by SettingDelegate(
        DataSourceArrayList<ModeImageOption>().apply {
            // The replace, scale and opacity options are added in that order, with ids 5, 3 and 4.
            add(LookupOption(5, R.string.frame_option_replace, ImageSource.create(R.drawable.frame_option_replace)))
            add(LookupOption(3, R.string.frame_option_scale, ImageSource.create(R.drawable.frame_option_scale)))
            add(LookupOption(4, R.string.frame_option_opacity, ImageSource.create(R.drawable.frame_option_opacity)))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * The quick options list for the frame.
     */
    var quickOptionsList: DataSourceArrayList<ModeImageOption> by SettingDelegate(
        DataSourceArrayList<ModeImageOption>().apply {
            // The single to-front state option is framed by a DividerOption on each side.
            add(DividerOption(1))
            add(StateQuickOption(0, R.string.frame_option_to_front, ImageSource.create(R.drawable.frame_option_to_front)))
            add(DividerOption(1))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    companion object {
        // Required as a static field by the Android Parcelable mechanism.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFrame> = object : Parcelable.Creator<UiConfigFrame> {
            override fun createFromParcel(source: Parcel): UiConfigFrame? {
                return UiConfigFrame(source)
            }

            override fun newArray(size: Int): Array<UiConfigFrame?> {
                return arrayOfNulls(size)
            }
        }
    }
}
