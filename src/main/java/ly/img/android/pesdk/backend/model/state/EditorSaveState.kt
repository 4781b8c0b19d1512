/*
 * Runs at most one export at a time. startExport sets the flag, keeps the callback, clears the
 * cached format, shows progress and hands the state handler to Exporter. The export ends through
 * finishExport(outputUri), which records the URI and hides progress. The parameterless
 * finishExport then posts the callback to the main thread, clears the flag, deletes the output for
 * GALLERY_URI saves and sends EXPORT_DONE. outputFormatValue turns AUTO into a concrete format and
 * caches it. hasPendingChanges ORs the change flags of several settings models, some looked up by
 * class name.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import constants.OutputFormat
import constants.SaveLocation
import config.ConfigProvider as ProductType
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateModel
import ly.img.android.pesdk.backend.operator.rox.saver.Exporter
import ly.img.android.pesdk.utils.FileUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.backend.model.state.manager.Settings

class EditorSaveState : ImglyState() {
    /**
     * Volatile so that other threads read the current value; it is written only in startExport and
     * finishExport.
     */
    @Volatile
    var isExporting = false
        private set
    private var exportCallback: ExportCallback? = null
    private var outputUri: Uri? = null
    private var exporter: Exporter? = null
    /**
     * Null means the next read of outputFormatValue resolves the format again from SaveSettings.
     * The initial AUTO also leads to a resolution.
     */
    private var outputFormat: OutputFormat? = OutputFormat.AUTO
    val outputFormatValue: OutputFormat
        get() {
            // A cached format wins, and SaveSettings.exportFormat is read only when the field is
            // null.
            var format = outputFormat
                ?: getStateModel(SaveSettings::class.java).exportFormat
            // A non-image source gives MP4. An image in PNG or GIF gives PNG. Any other image, or
            // a missing image source (UNSUPPORTED), gives JPEG. For example, a GIF source resolves
            // to IMAGE_PNG.
            if (format == OutputFormat.AUTO) {
                with(getStateModel(LoadState::class.java)) {
                    if (sourceType != LoadState.SourceType.IMAGE) {
                        format = OutputFormat.VIDEO_MP4
                    } else {
                        val imageSource = this.imageSource
                        val imageFormat = if (imageSource == null) {
                            ImageFileFormat.UNSUPPORTED
                        } else {
                            imageSource.imageFormat
                        }
                        format = when (imageFormat) {
                            ImageFileFormat.PNG, ImageFileFormat.GIF -> {
                                OutputFormat.IMAGE_PNG
                            }
                            else -> {
                                OutputFormat.IMAGE_JPEG
                            }
                        }
                    }
                }
                // Checked after the source-based choice, so a transparent background always ends
                // in PNG.
                if (getStateModel(EditorShowState::class.java).needsTransparentBackground()) {
                    format = OutputFormat.IMAGE_PNG
                }
            }
            // Caches the result, so later reads skip the resolution until startExport sets the
            // field to null again.
            outputFormat = format
            return format
        }
    val exporterValue: Exporter?
        get() = exporter
    val outputUriValue: Uri?
        get() = outputUri

    /**
     * With forPreview true, trim changes are not counted. Video composition counts only for the
     * VESDK product. Models looked up by name count as unchanged when their class is absent.
     */
    fun hasPendingChanges(forPreview: Boolean): Boolean {
        var changed = hasChangesIn("ly.img.android.pesdk.backend.model.state.TransformSettings")
        changed = changed or hasChangesIn("ly.img.android.pesdk.backend.model.state.FilterSettings")
        changed = changed or hasChangesIn("ly.img.android.pesdk.backend.model.state.FocusSettings")
        changed = changed or hasChangesIn("ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings")
        changed = changed or hasChangesIn("ly.img.android.pesdk.backend.model.state.AudioOverlaySettings")
        changed = changed or hasChangesIn("ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings")
        if (productType == ProductType.VESDK) {
            changed = changed or hasChangesIn("ly.img.android.pesdk.backend.model.state.VideoCompositionSettings")
        }
        if (!forPreview) {
            changed = changed or hasChangesIn("ly.img.android.pesdk.backend.model.state.TrimSettings")
        }
        // The non-short-circuit or is used, so every check runs. LayerListSettings is fetched by
        // class and must therefore exist.
        return hasModelChanges(LayerListSettings::class.java) or changed
    }


    /**
     * Reports sourceUri and outputUri as they are when this method is called. The callback runs
     * later on the main thread, after isExporting is already false. It is cleared before the task is
     * posted so it fires at most once.
     */
    fun finishExport() {
        // Runs only when a callback is set. The values are read here, on the calling thread,
        // before the task is posted.
        exportCallback?.apply {
            val loadSettings = getStateModel(LoadSettings::class.java)
            val sourceUri = loadSettings.source
            val outUri = outputUri
            val handler = stateHandler
            exportCallback = null
            ThreadUtils.runOnMainThread(object : ThreadUtils.RunnableTask() {
                override fun run() {
                    this@apply.onExportDone(handler, sourceUri, outUri)
                }
            })
        }
        // Cleared synchronously, so a new startExport is accepted even before the posted callback
        // has run.
        isExporting = false
        val uri = outputUri
        // For GALLERY_URI saves, the file at the recorded output URI is deleted here once the
        // export ends.
        if (getStateModel(SaveSettings::class.java).outputType == SaveLocation.GALLERY_URI && uri != null) {
            FileUtils.delete(uri)
        }
        notifyStateChanged("EditorSaveState.EXPORT_DONE")
    }

    /**
     * The product type used to decide whether video composition changes count.
     */
    private val productType: ProductType
        get() = configProvider

    /**
     * Whether the settings of the class of this name changed; false where the class is not in the
     * program.
     */
    private fun hasChangesIn(className: String): Boolean = try {
        loadStateModel<Settings<*>>(className).hasChanges()
    } catch (e: StateModel.ClassNotFoundException) {
        false
    }

    private fun <T : Settings<*>> hasModelChanges(settingsClass: Class<T>): Boolean =
        getStateModel(settingsClass).hasChanges()

    /**
     * Starts the export of the edited image: the editor shows its progress meanwhile, the
     * [Exporter] renders and writes it, and [callback] hears of the end. Ignored while an export
     * runs.
     */
    fun startExport(callback: ExportCallback?) {
        // The guard and the flag are not set atomically, so two threads calling at once could both
        // pass.
        if (isExporting) return
        isExporting = true
        exportCallback = callback
        // The format is resolved anew for each export, from the save settings.
        outputFormat = null
        getStateModel(ProgressState::class.java).isProgressIndicatorShown = true
        // Progress is shown before the exporter starts, and finishExport(outputUri) hides it
        // again.
        Exporter.start(stateHandler)
    }

    /**
     * Ends the export that wrote [outputUri] (null when it failed).
     */
    fun finishExport(outputUri: Uri?) {
        // Stored first, because the parameterless finishExport reads outputUri for the callback
        // and the deletion.
        this.outputUri = outputUri
        getStateModel(ProgressState::class.java).isProgressIndicatorShown = false
        finishExport()
    }

    /**
     * Stored for readers of exporterValue; this class never reads it itself.
     */
    fun setExporter(exporter: Exporter?) {
        this.exporter = exporter
    }

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface ExportCallback {
        fun onExportDone(stateHandler: StateHandler, sourceUri: Uri?, outputUri: Uri?)
    }
}
