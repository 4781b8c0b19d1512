package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import constants.OutputFormat
import core.AppContext
import geometry.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.OperationManager
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation
import ly.img.android.pesdk.utils.ThreadUtils
import render.RenderRequest
import render.RenderResult
import render.RequestBuilder
import kotlin.math.roundToInt

/**
 * The end of the export chain, which is the preview chain of [EditorShowState] without the screen.
 * It asks the chain for the crop of the image at full size, with the transformation of
 * [TransformSettings] and every edit, reads the result back into a bitmap and writes it to the
 * file that [SaveSettings] names, in the format of [EditorSaveState.outputFormatValue]. Then it
 * ends the export.
 */
class Exporter : RoxOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val saveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val saveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }
    private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    override fun setup() {}

    override fun doOperation(requested: RenderRequest, result: RenderResult) {
        var outputUri: Uri? = null
        try {
            val bitmap = renderImage()
            // Resolved after the chain ran, which tells whether the image came out transparent.
            val format = saveState.outputFormatValue
            val uri = saveSettings.getOutputUriFor(format)
            AppContext.get().contentResolver.openOutputStream(uri).use { stream ->
                if (format == OutputFormat.IMAGE_PNG) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream!!)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, (saveSettings as PhotoEditorSaveSettings).jpegQuality, stream!!)
                }
            }
            outputUri = uri
        } catch (e: Exception) {
            Log.e("Exporter", "The export failed", e)
        }
        saveState.finishExport(outputUri)
    }

    private fun renderImage(): Bitmap {
        val matrix = transformSettings.transformMatrix
        val region = transformSettings.getCropRectWithMatrix(MultiRect.obtainEmpty(), matrix)
        val request = RequestBuilder.obtain()
            .setPreview(false)
            .setRegion(region)
            .setSize(region.width().roundToInt(), region.height().roundToInt())
            .setTransformation(matrix)
        try {
            return requestSourceAsBitmap(request)
        } finally {
            request.recycle()
            region.recycle()
            matrix.recycle()
        }
    }

    companion object {
        /**
         * Builds the export chain and renders it on the GL thread.
         */
        @JvmStatic
        fun start(stateHandler: StateHandler) {
            val operations = stateHandler.getStateModel(EditorShowState::class.java).roxOperations
                .filter { it != RoxScreenOperation::class.java } + Exporter::class.java
            ThreadUtils.getGlThread().queueEvent {
                val manager = OperationManager(stateHandler, true)
                manager.setExportOperations(*operations.toTypedArray())
                manager.render(false)
                manager.releaseGlContext()
            }
        }
    }
}
