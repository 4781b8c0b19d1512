package app.fonts

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import core.AppContext

/**
 * A font file shipped in the app's assets, registered under its id.
 */
open class BundledFont : Asset {
    /**
     * The path under the app's assets; null for the system font.
     */
    private val fontPath: String?
    private var loadedTypeface: Typeface? = null
    private var loaded = false

    constructor(id: String, fontPath: String?) : super(id) {
        this.fontPath = fontPath
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        fontPath = parcel.readString()
    }

    override val assetClass: Class<out Asset>
        get() = BundledFont::class.java

    /**
     * The fonts are named by their asset id.
     */
    val postScriptName: String
        get() = assetId

    /**
     * Loaded once, on first use; null when the font file can't be read.
     */
    val typeface: Typeface?
        @Synchronized get() {
            if (!loaded) {
                loaded = true
                loadedTypeface = if (fontPath == null) {
                    Typeface.DEFAULT
                } else try {
                    Typeface.createFromAsset(AppContext.get().assets, fontPath)
                } catch (e: RuntimeException) {
                    null
                }
            }
            return loadedTypeface
        }

    fun hasTypeface(): Boolean = typeface != null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(fontPath)
    }

    companion object {
        const val FONT_PREVIEW_STRING = "Aa"

        /**
         * The font id picked last in the font panel.
         */
        @JvmField
        var selectedFontId: String? = null

        @JvmField
        val SYSTEM_FONT = BundledFont("imgly_font_system", null)

        @JvmField
        val CREATOR: Parcelable.Creator<BundledFont> = object : Parcelable.Creator<BundledFont> {
            override fun createFromParcel(parcel: Parcel) = BundledFont(parcel)

            override fun newArray(size: Int) = arrayOfNulls<BundledFont>(size)
        }
    }
}
