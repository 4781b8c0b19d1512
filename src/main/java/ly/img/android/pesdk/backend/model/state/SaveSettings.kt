package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import core.AppContext
import java.io.File
import constants.OutputFormat
import constants.OutputMode
import constants.SaveLocation
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

abstract class SaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    var outputFolder: String? by SettingDelegate(
        null, String::class.java, RevertStrategy.NONE, true,
        arrayOf<String>(), null, null, null, null, null
    )
    var outputName: String? by SettingDelegate(
        null, String::class.java, RevertStrategy.NONE, true,
        arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Of the save settings here, only the output URI emits a change event.
     */
    private val outputUri: Uri? by SettingDelegate(
        null, Uri::class.java, RevertStrategy.NONE, true,
        arrayOf("AbstractSaveSettings.OUTPUT_URI"), null, null, null, null, null
    )
    private val outputMode: OutputMode by SettingDelegate(
        OutputMode.EXPORT_ALWAYS, OutputMode::class.java, RevertStrategy.NONE, true,
        arrayOf<String>(), null, null, null, null, null
    )
    val exportFormat: OutputFormat by SettingDelegate(
        OutputFormat.AUTO, OutputFormat::class.java, RevertStrategy.NONE, true,
        arrayOf<String>(), null, null, null, null, null
    )
    private val outputTypeValue: SaveLocation by SettingDelegate(
        SaveLocation.TEMP, SaveLocation::class.java, RevertStrategy.NONE, true,
        arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Read-only view of the stored save location, which is TEMP by default.
     */
    val outputType: SaveLocation
        get() = outputTypeValue

    /**
     * The file an export in [format] writes: the output URI where one is set, else the output
     * name (each <pattern> in it replaced by the current date; the date and time by default) with
     * the format's extension, in the output folder, or in the app's cache folder where none is set.
     */
    fun getOutputUriFor(format: OutputFormat): Uri {
        outputUri?.let { return it }
        val folder = outputFolder?.let { File(it) } ?: AppContext.get().cacheDir
        folder.mkdirs()
        return Uri.fromFile(File(folder, replacer(outputName ?: "<yyyyMMdd_HHmmss>") + "." + format.extension))
    }

    /**
     * Save settings always report themselves as not revertible.
     */
    override fun checkRevertible(): Boolean {
        return false
    }

    companion object {
        // Replaces every <pattern> in a name with the current date formatted by that pattern
        private var replacer: (name: String) -> String =  { name ->
            "[<]([^<]*)[>]".toRegex().replace(name) { match ->
                if (match.groupValues.size > 1) {
                    // The text between the angle brackets is used as a SimpleDateFormat pattern.
                    // For example, "img_<yyyyMMdd>" becomes "img_" followed by the eight-digit
                    // current date. An invalid pattern makes SimpleDateFormat throw
                    // IllegalArgumentException.
                    SimpleDateFormat(match.groupValues[1], getLocale()).format(Date())
                } else {
                    ""
                }
            }
        }
        /**
         * A fixed locale makes the date in output names format the same whatever the device
         * language.
         */
        private var defaultLocale: Locale = Locale.US

        fun getLocale(): Locale {
            return defaultLocale
        }

    }
}
