/*
 * Holds the focus-tool setting as a delegated, reassignable list of five FocusOption entries with
 * ids 0 to 4, stored through ImglySettings so it can be parcelled. CREATOR rebuilds an instance by
 * passing a Parcel to the constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import app.option.FocusOption

/**
 * Focus UI parts configuration.
 */
open class UiConfigFocus(parcel: Parcel? = null) : ImglySettings(parcel) {

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * List of all focus modes.
     */
    var optionList: DataSourceArrayList<FocusOption> by SettingDelegate(
        DataSourceArrayList<FocusOption>().apply {
            // Ids run from 0 to 4 in the order the entries are added.
            add(FocusOption(0))
            add(FocusOption(1))
            add(FocusOption(2))
            add(FocusOption(3))
            add(FocusOption(4))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    companion object {
        // @JvmField makes CREATOR the static field that Android Parcelable requires.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFocus> = object : Parcelable.Creator<UiConfigFocus> {
            override fun createFromParcel(source: Parcel): UiConfigFocus? {
                return UiConfigFocus(source)
            }

            override fun newArray(size: Int): Array<UiConfigFocus?> {
                return arrayOfNulls(size)
            }
        }
    }
}
