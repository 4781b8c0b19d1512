package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.graphics.RectF
import android.media.MediaCodec
import android.media.MediaFormat
import android.opengl.EGL14
import android.opengl.EGLExt
import android.opengl.GLES20
import android.net.Uri
import android.util.Log
import app.state.ZoomSetting
import audio.encode.AudioMixEncoder
import audio.encode.Muxer
import codec.AudioEncoder
import codec.VideoEncoder
import constants.OutputFormat
import core.AppContext
import geometry.MultiRect
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.OperationManager
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation
import ly.img.android.pesdk.utils.ThreadUtils
import render.RenderRequest
import render.RenderResult
import render.RequestBuilder
import kotlin.math.roundToInt
import media.AudioCodec

/**
 * The end of the export chain, which is the preview chain of [EditorShowState] without the screen.
 * It asks the chain for the crop of the image at full size, with the transformation of
 * [TransformSettings] and every edit, reads the result back into a bitmap and writes it to the
 * file that [SaveSettings] names, in the format of [EditorSaveState.outputFormatValue]; a video
 * (MP4) is encoded frame by frame with its mixed sound. Then it ends the export.
 */
class Exporter : RoxOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    private val saveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val saveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }
    private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
    private val videoCompositionSettings by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }

    override fun setup() {}

    override fun doOperation(requested: RenderRequest, result: RenderResult) {
        var outputUri: Uri? = null
        try {
            // A photo's format is read only after the chain ran: the save state keeps its first answer.
            if (loadState.sourceType != LoadState.SourceType.IMAGE && saveState.outputFormatValue == OutputFormat.VIDEO_MP4) {
                val uri = saveSettings.getOutputUriFor(OutputFormat.VIDEO_MP4)
                exportVideo(uri)
                outputUri = uri
            } else {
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
            }
        } catch (e: Exception) {
            Log.e("Exporter", "The export failed", e)
        }
        saveState.finishExport(outputUri)
    }

    /**
     * Encodes the trimmed range of the composition into an MP4 at [uri]: frame by frame the chain's
     * image is drawn onto the video encoder's input surface, while [AudioMixEncoder] encodes the
     * mixed sound up to the frame's time; both go into one [Muxer].
     */
    private fun exportVideo(uri: Uri) {
        val glThread = ThreadUtils.getGlThread()!!
        val frameRate = (saveSettings as VideoEditorSaveSettings).fixedFrameRate.takeIf { it != -1 }?.toDouble()
            ?: loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0
        // The composition's parts first: they set the video's end time and so the trim range.
        val bestAudioFormat = videoCompositionSettings.parts.firstOrNull()?.audioSource?.fetchFormatInfo()?.native
            ?: MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 2)
        val startTime = trimSettings.clampedStartTime
        val endTime = trimSettings.clampedTime
        val matrix = transformSettings.transformMatrix
        val region = transformSettings.getCropRectWithMatrix(MultiRect.obtainEmpty(), matrix)

        val session = VideoEncoder.prepare(
            region.width().roundToInt(), region.height().roundToInt(),
            loadState.videoSource?.fetchBitrate()?.takeIf { it > 0 } ?: 10_000_000,
            frameRate.roundToInt(), 1, MediaFormat.MIMETYPE_VIDEO_AVC, false
        )
        val width = session.getWidth()
        val height = session.getHeight()
        val videoCodec = session.getCodec()
        val inputSurface = videoCodec.createInputSurface()
        val muxer = Muxer(uri)
        muxer.attach(session)
        val audio = AudioMixEncoder(stateHandler, muxer, AudioCodec(AudioEncoder.createEncoder(bestAudioFormat)), startTime, endTime)
        val surface = glThread.createWindowSurface(inputSurface)
        val shape = GlRect()
        val program = ZoomSetting()
        // The image's top at the top of the video.
        shape.setShape(RectF(0f, 0f, width.toFloat(), height.toFloat()), RectF(0f, height.toFloat(), width.toFloat(), 0f))

        var videoTrack = -1
        val info = MediaCodec.BufferInfo()
        // Writes what the video encoder gave out; at the end, until its end of stream (or until it
        // stays silent for a second).
        fun drainVideo(endOfStream: Boolean) {
            var silentPolls = 0
            while (true) {
                if (videoTrack != -1 && !muxer.isStarted()) {
                    // The muxer starts once the audio added its track too.
                    Thread.sleep(1L)
                    continue
                }
                val index = videoCodec.dequeueOutputBuffer(info, if (endOfStream) 10_000L else 0L)
                when {
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> videoTrack = muxer.addTrack(videoCodec.outputFormat)
                    index >= 0 -> {
                        val buffer = videoCodec.getOutputBuffer(index)
                        if (buffer != null && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size != 0) {
                            buffer.position(info.offset)
                            buffer.limit(info.offset + info.size)
                            muxer.writeSampleData(videoTrack, buffer, info)
                        }
                        videoCodec.releaseOutputBuffer(index, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                    }
                    index == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!endOfStream || ++silentPolls > 100) return
                }
            }
        }

        val request = RequestBuilder.obtain()
            .setPreview(false)
            .setRegion(region)
            .setSize(width, height)
            .setTransformation(matrix)
        try {
            videoCodec.start()
            audio.start()
            // The chain renders once before the start, so that its video operation is set up and
            // drawing; the start sets its frame counter to the first frame.
            requestSourceAsTexture(request)
            stateHandler.dispatchEvent("EditorSaveState.EXPORT_START", false)
            var frame = 0
            while (true) {
                val time = VideoSource.framesDurationInNano(frame++, frameRate)
                if (startTime + time >= endTime) break
                stateHandler.dispatchEvent("EditorSaveState.EXPORT_FRAME", false)
                val texture = requestSourceAsTexture(request)
                glThread.makeCurrent(surface)
                GLES20.glViewport(0, 0, width, height)
                shape.enable(program)
                program.setUniformImage(texture)
                shape.draw()
                shape.disable()
                EGLExt.eglPresentationTimeANDROID(EGL14.eglGetCurrentDisplay(), surface, time)
                glThread.swapBuffers(surface)
                glThread.makeCurrent()
                drainVideo(false)
                audio.seekTo(time)
            }
            videoCodec.signalEndOfInputStream()
            drainVideo(true)
            audio.seekTo(endTime - startTime)
            // The audio ends with the buffer that reaches the end of the range.
            val audioDeadline = System.currentTimeMillis() + 10_000L
            while (!audio.isDone() && System.currentTimeMillis() < audioDeadline) Thread.sleep(5L)
        } finally {
            audio.cancel()
            audio.finishInput()
            videoCodec.stop()
            videoCodec.release()
            glThread.destroySurface(surface)
            inputSurface?.release()
            muxer.release()
            request.recycle()
            region.recycle()
            matrix.recycle()
        }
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
