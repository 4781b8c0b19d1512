/*
 * Finds out whether the editor's source URI is an image or a video, and reports the result through
 * state change events. When onEditorShowState gets a resumed show state and no load is running, it
 * starts a background task that calls load. load reads the URI from LoadSettings, tries an image
 * source first and then a video source, and falls back to BROKEN when neither fits. It then emits
 * IS_READY, then any BROKEN or UNSUPPORTED events, and the task emits SOURCE_INFO last. The
 * loading flag stops a second task from starting while one is pending.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import config.ConfigProvider
import geometry.Size2
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ThreadUtils

open class LoadState() : ImglyState() {
    var sourceType = SourceType.UNKNOWN

    // Only visible while the editor runs as photo editor
    var imageSource: ImageSource? = null
        get() = if (configProvider == ConfigProvider.PESDK) field else null
        protected set

    // Only visible while the editor runs as video editor
    var videoSource: VideoSource? = null
        get() = if (configProvider == ConfigProvider.VESDK) field else null

    /**
     * Looked up on first use, so the state model is only fetched once load runs.
     */
    private val loadSettings by lazy { getStateModel(LoadSettings::class.java) }
    private var loading = false

    /**
     * Both events can fire for one source: BROKEN under PESDK also counts as unsupported, because
     * BROKEN is not IMAGE.
     */
    private fun verifySource() {
        if (sourceType == SourceType.BROKEN) {
            notifyStateChanged("LoadState.SOURCE_IS_BROKEN")
        }
        if (isUnsupported) {
            notifyStateChanged("LoadState.SOURCE_IS_UNSUPPORTED")
        }
    }

    /**
     * The getters hide a source that does not match the configProvider, so under VESDK this skips
     * to the video's rotated size. With neither source it gives Size2.ZERO.
     */
    fun getSourceSize(): Size2 =
        imageSource?.size ?: videoSource?.fetchFormatInfo()?.rotatedSize ?: Size2.ZERO

    open val isBroken: Boolean get() = sourceType == SourceType.BROKEN
    open val isLoaded: Boolean get() = sourceType != SourceType.UNKNOWN
    /**
     * This is also true while the type is still UNKNOWN.
     */
    val isUnsupported: Boolean
        get() = (configProvider == ConfigProvider.PESDK && sourceType != SourceType.IMAGE) || (configProvider == ConfigProvider.VESDK && sourceType != SourceType.VIDEO)

    open fun load() {
        val uri: Uri? = loadSettings.source

        if (uri == null) {
            sourceType = SourceType.BROKEN
            loading = false
            notifyStateChanged("LoadState.IS_READY")
            verifySource()
            return
        }

        ImageSource.create(uri!!).let {
            if (it.isSupportedImage) {
                imageSource = it
                sourceType = SourceType.IMAGE
            }
        }
        if (imageSource == null) {
            VideoSource.create(uri)
                .let { source ->
                    if (source.fetchFormatInfo() != null) {
                        videoSource = source
                        sourceType = SourceType.VIDEO
                    } else {
                        // The video source is kept even without format info, but sourceType stays
                        // UNKNOWN and turns BROKEN below.
                        videoSource = source
                    }
                }
        }

        loading = false
        // A URI that is neither image nor video ends up BROKEN, never UNKNOWN, so isLoaded is true
        // after every load.
        if (sourceType == SourceType.UNKNOWN) {
            sourceType = SourceType.BROKEN
        }

        notifyStateChanged("LoadState.IS_READY")
        verifySource()
    }

    protected open fun onEditorShowState(editorShowState: EditorShowState) {
        if (!editorShowState.isResumed || loading) {
            // do nothing
        } else {
            loading = true
            object : ThreadUtils.NamedTask("ImageSourcePathLoad" + System.identityHashCode(null)) {
                override fun run() {
                    load()
                    // Sent after load has already emitted IS_READY and any verifySource events.
                    this@LoadState.notifyStateChanged("LoadState.SOURCE_INFO")
                }
            }.start()
        }
    }

    fun onSourcePreloaded() {
        notifyStateChanged("LoadState.SOURCE_PRELOADED")
    }

    enum class SourceType {
        UNKNOWN,
        BROKEN,
        IMAGE,
        VIDEO,
        MOTION_PHOTO
    }
}
