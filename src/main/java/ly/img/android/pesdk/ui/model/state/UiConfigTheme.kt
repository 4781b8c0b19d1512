/*
 * Parcelable settings holding one Int theme value, 0 by default, stored through SettingDelegate
 * with RevertStrategy.NONE, and restored from parcels by CREATOR through the protected Parcel
 * constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class UiConfigTheme : ImglySettings {

    var theme: Int by SettingDelegate(0, Int::class.javaObjectType, RevertStrategy.NONE, false, emptyArray<String>(), null, null, null, null, null)

    protected constructor(parcel: Parcel) : super(parcel)

    constructor() : super()

    override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {
            override fun createFromParcel(source: Parcel) = UiConfigTheme(source)

            override fun newArray(size: Int) = arrayOfNulls<UiConfigTheme>(size)
        }
    }
}
