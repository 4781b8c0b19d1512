package app.editor.intent

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import editor.EditorKeys
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

abstract class BaseEditorIntent : Parcelable {

    /**
     * CREATOR and create both instantiate this private subclass, so every created or restored
     * wrapper is an EditorIntent, whatever subclass was written.
     */
    private class EditorIntent : BaseEditorIntent {
        constructor(intent: Intent) : super(intent)

        constructor(parcel: Parcel) : super(parcel)
    }

    /**
     * Extras transmitted by an intent
     */
    protected enum class SettingsExtra {
        /**
         * The constant's name is the extra key, so renaming it changes what getBundleExtra looks
         * up.
         */
        SETTINGS_LIST
    }

    private val intent: Intent

    /**
     * Constructor
     *
     * @param intent the intent in the field `intent`
     */
    protected constructor(intent: Intent) {
        this.intent = intent
    }

    /**
     * Restores the wrapped intent from a parcel
     *
     * @param parcel a parcel that contains the intent
     */
    protected constructor(parcel: Parcel) {
        // Reads back the single Intent that writeToParcel wrote, so the two must stay in step. The
        // !! throws if the parcel held a null intent.
        intent = parcel.readParcelable<Intent>(Intent::class.java.classLoader)!!
    }

    /**
     * Get the SettingsList from the intent which should start a editor activity with.
     * This will throw an runtime exception if the Intent does not have a settings list.
     *
     * @return a [SettingsList] which is contained by the intent
     */
    protected open val settings: SettingsList
        get() = extractSettings(intent.getBundleExtra(SettingsExtra.SETTINGS_LIST.name))
            ?: throw RuntimeException("Editor Started without Intent, please use CameraPreviewBuilder or PhotoEditorBuilder")

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Extracts the Settings list from a bundle
     *
     * @param settingsBundle A Bundle containing a settings list.
     * @return the contained settings list, null if not possible
     */
    protected open fun extractSettings(settingsBundle: Bundle?): SettingsList? {
        // The settings sit under the key "BUNDLE" inside the bundle extra. A null bundle or a
        // missing key yields null, while a parcelable of another type makes the cast throw.
        return settingsBundle?.getParcelable<Parcelable>("BUNDLE") as SettingsList?
    }

    /**
     * Returns the name of the broadcast intent.
     *
     * @return name of the broadcast intent
     */
    open fun getBroadcastName(): String? {
        return intent.getStringExtra("BROADCAST_NAME")
    }

    /**
     * Returns the permission of the broadcast intent.
     *
     * @return permission of the broadcast intent
     */
    open fun getBroadcastPermission(): String? {
        return intent.getStringExtra("BROADCAST_PERMISSION")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intent, flags)
    }

    companion object {
        @JvmField
        val KEY_FIRST = EditorKeys.KEY_FIRST
        @JvmField
        val KEY_SECOND = EditorKeys.KEY_SECOND
        @JvmField
        val KEY_THIRD = EditorKeys.KEY_THIRD

        /**
         * Creator used to restore an intent from a parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BaseEditorIntent> = object : Parcelable.Creator<BaseEditorIntent> {
            override fun createFromParcel(source: Parcel): BaseEditorIntent {
                return EditorIntent(source)
            }

            override fun newArray(size: Int): Array<BaseEditorIntent?> {
                return arrayOfNulls(size)
            }
        }


        @JvmStatic
        fun fromIntent(intent: Intent): BaseEditorIntent {
            return create(intent)
        }

        fun create(intent: Intent): BaseEditorIntent {
            return EditorIntent(intent)
        }
    }
}
