/*
 * Holds the view state of the editor preview: screen size, bottom clip, image and crop rects,
 * canvas mode bits, zoom, and the canvas transformation that maps the cropped image onto the
 * screen. fitToImage computes the zoom that fits a crop rect into the clipped screen and centres
 * it there. It applies that zoom at once or animates towards it, and the animator's end listener
 * applies the final values. Every change is announced through notifyStateChanged with an event
 * name. The canvas transformation is created lazily, on the first read of getCanvasTransformation
 * or combinedTransform.
 */
package ly.img.android.pesdk.backend.model.state

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import geometry.MultiRect
import geometry.TransformMatrix
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.views.PreviewView
import ly.img.android.pesdk.utils.ClassUtils
import ly.img.android.pesdk.utils.ThreadUtils
import sdk.ShowStateCategory
import java.lang.ref.WeakReference
import kotlin.math.min

class EditorShowState : ImglyState() {
    private val transformSettingsModel by lazy { getStateModel(TransformSettings::class.java) }
    private val loadStateModel by lazy { getStateModel(LoadState::class.java) }
    /**
     * A bit mask tested by hasCanvasMode.
     */
    private var canvasMode = defaultCanvasMode
    /**
     * Stays null until first read. applyTransformation leaves the matrix alone while it is null.
     */
    private var canvasTransformation: TransformMatrix? = null
    private var transformAnimator: ValueAnimator? = null
    private val screenSize = Rect()
    /**
     * A 1x1 placeholder; getImageRect treats a width of 1 or less as not loaded yet.
     */
    private var imageRect = Rect(0, 0, 1, 1)
    /**
     * A permanent MultiRect that is kept for the lifetime of this state and never recycled.
     */
    private val cropRect = MultiRect.obtainPermanentWithBounds(0f, 0f, 1f, 1f)
    /**
     * A weak reference, so this state does not keep the preview view alive.
     */
    private var previewView = WeakReference<PreviewView?>(null)
    /**
     * Reused by getClippedRect, so each call overwrites the rect returned by the previous one.
     */
    private val scratchRect: Rect = Rect()
    /**
     * True while the transform tool edits the crop.
     */
    var isCropping = false
    var isResumed = false
        private set
    var isReadyForInteraction = false
        private set
    var isLayerActive = false
        private set
    private var isSourceIsPng = false
    private var isTransparent = false
    private var previewDirty = false
    /**
     * A value of -1 or 0 means no bottom clip; only positive values clip.
     */
    private var clipBottom = -1
    /**
     * Shared scratch buffers for fitToImage and zoomBy. animateTransform copies them before they
     * can be overwritten.
     */
    private val sourcePosBuffer = floatArrayOf(0f, 0f)
    private val destinationPosBuffer = floatArrayOf(0f, 0f)
    private val animatorListener = CropAnimatorListener()
    private var zoom = 1f
    private var skipNextUpdate = false
    /**
     * Called on every animation frame with the animated matrix, which replaces the stored
     * reference.
     */
    private fun setTransformation(transformation: TransformMatrix) {
        canvasTransformation = transformation
        notifyStateChanged("EditorShowState.TRANSFORMATION")
    }

    private val loadState: LoadState
        get() = loadStateModel
    private val transformSettings: TransformSettings
        get() = transformSettingsModel

    private fun getClippedRect(): Rect {
        return clipRect(scratchRect)
    }


    /**
     * Posted to the main thread. The current crop rect from TransformSettings is fitted without
     * animation, and the pooled rect is then recycled.
     */
    fun refreshCropRect() {
        ThreadUtils.runOnMainThread(object : ThreadUtils.RunnableTask() {
            override fun run() {
                val cropRect = transformRect(MultiRect.obtainEmpty())
                setCropRect(cropRect, false)
                cropRect.recycle()
            }
        })
    }

    fun onLoadStateChanged(loadState: LoadState) {
        val sourceSize = loadState.getSourceSize()
        // Does nothing until a source size is known and the screen has a positive size, so it has
        // to be called again after setScreenSize.
        if (sourceSize.isEmpty || screenSize.width() <= 0 || screenSize.height() <= 0) {
            return
        }
        val source = loadState.imageSource
        // Feeds needsTransparentBackground, which makes export choose PNG.
        isSourceIsPng = source != null && source.imageFormat === ImageFileFormat.PNG
        imageRect = Rect(0, 0, sourceSize.width, sourceSize.height)
        cropRect.set(getImageRect())
        notifyStateChanged("EditorShowState.IMAGE_RECT")
        // The fit is posted to the main thread, while the rects above are updated on the calling
        // thread.
        ThreadUtils.runOnMainThread(object : ThreadUtils.RunnableTask() {
            override fun run() {
                val cropRect = transformRect(MultiRect.obtainEmpty())
                setCropRect(cropRect, false)
                cropRect.recycle()
            }
        })
    }

    fun isLayerReady(): Boolean {
        return isLayerActive && isReadyForInteraction
    }

    fun onLayerCanceled() {
        notifyStateChanged("EditorShowState.CANCELED_LAYER_EVENT")
    }

    fun onLayerDoubleTapped() {
        notifyStateChanged("EditorShowState.LAYER_DOUBLE_TAPPED")
    }

    fun onLayerTouchEnd() {
        notifyStateChanged("EditorShowState.LAYER_TOUCH_END")
    }

    fun onLayerTouchStart() {
        notifyStateChanged("EditorShowState.LAYER_TOUCH_START")
    }

    /**
     * true only records that a refresh is pending, and false sends it once. For example, true,
     * true, false sends one PREVIEW_DIRTY; false alone sends nothing.
     */
    fun setPreviewDirtyPending(dirty: Boolean) {
        if (dirty) {
            previewDirty = true
        } else if (previewDirty) {
            previewDirty = false
            invalidatePreview()
        }
    }

    fun onPause() {
        // The event is sent before the flag changes, so listeners still see isResumed as true.
        // onResume sends its event while the flag is still false.
        notifyStateChanged("EditorShowState.PAUSE")
        isResumed = false
    }

    fun invalidatePreview() {
        notifyStateChanged("EditorShowState.PREVIEW_DIRTY")
    }

    fun onResume() {
        notifyStateChanged("EditorShowState.RESUME")
        isResumed = true
        skipNextUpdate = false
    }

    /**
     * Scale = min(clipW / (cropW * zoom), clipH / (cropH * zoom)). For example, a 1000x800 clip
     * and a 500x200 crop with zoom 1 give min(2, 4) = 2. The 0.0001 floor keeps the scale positive
     * when the clipped screen is empty.
     */
    fun fitToImage(cropRect: MultiRect, zoom: Float, animated: Boolean) {
        val clippedRect = getClippedRect()
        val screenZoom = min(
                clippedRect.width() / (cropRect.width() * zoom),
                clippedRect.height() / (cropRect.height() * zoom)
        ).coerceAtLeast(0.0001f)
        sourcePosBuffer[0] = cropRect.centerX()
        sourcePosBuffer[1] = cropRect.centerY()
        destinationPosBuffer[0] = clippedRect.centerX().toFloat()
        destinationPosBuffer[1] = clippedRect.centerY().toFloat()
        if (animated) {
            // The animated fit waits 200 ms and then runs for 500 ms.
            animateTransform(200, 500, screenZoom, sourcePosBuffer, destinationPosBuffer)
        } else {
            applyTransformation(screenZoom, sourcePosBuffer, destinationPosBuffer)
        }
    }

    fun onShutdown() {
        notifyStateChanged("EditorShowState.SHUTDOWN")
    }

    fun setCropRect(cropRect: MultiRect, animated: Boolean) {
        fitToImage(cropRect, layerScale, animated)
    }

    fun getCanvasTransformation(): TransformMatrix {
        // The matrix has to exist before initCanvasTransform runs, because applyTransformation
        // skips a null matrix.
        if (canvasTransformation == null) {
            canvasTransformation = TransformMatrix.permanent()
            initCanvasTransform(transformSettings)
        }
        return TransformMatrix.obtain(canvasTransformation)
    }

    fun fitToCropRect(animated: Boolean) {
        val transformSettings = transformSettings
        val cropRect = transformSettings.getCropRectInto(MultiRect.obtainEmpty())
        fitToImage(cropRect, layerScale, animated)
        cropRect.recycle()
    }

    fun transformRect(rect: MultiRect?): MultiRect = getStateModel(TransformSettings::class.java).getCropRectInto(rect!!)

    /**
     * The transform is recycled in finally even when mapping throws. The result comes from
     * MultiRect.obtainEmpty, and the caller owns it.
     */
    fun getCropRect(): MultiRect {
        val transform = combinedTransform
        try {
            return getStateModel(TransformSettings::class.java).getCropRectWithMatrix(MultiRect.obtainEmpty(), transform)
        } finally {
            transform.recycle()
        }
    }

    val combinedTransform: TransformMatrix
        get() {
            if (canvasTransformation == null) {
                canvasTransformation = TransformMatrix.permanent().apply { reset() }
                initCanvasTransform(transformSettings)
            }
            // The crop transform is applied first, and the canvas transformation is concatenated
            // after it.
            return transformSettings.transformMatrix.apply { postConcat(canvasTransformation) }
        }

    /**
     * Fits the crop rect without animation. transformSettings must not be null.
     */
    fun initCanvasTransform(transformSettings: TransformSettings?) {
        val cropRect = transformSettings!!.cropRect
        fitToImage(cropRect, layerScale, false)
        cropRect.recycle()
    }

    fun getPreviewView(): PreviewView? {
        return previewView.get()
    }

    fun needsTransparentBackground(): Boolean {
        return isSourceIsPng || isTransparent
    }

    fun isPreviewDirty(): Boolean {
        return previewDirty
    }

    fun setCanvasMode(canvasMode: Int) {
        this.canvasMode = canvasMode
        notifyStateChanged("EditorShowState.CANVAS_MODE")
    }

    fun getImageRect(): Rect {
        // Refreshed from LoadState only off the main thread, and only while the placeholder is
        // still set.
        if (imageRect.width() <= 1 && !ThreadUtils.isMainThread()) {
            val sourceSize = loadState.getSourceSize()
            imageRect = Rect(0, 0, sourceSize.width, sourceSize.height)
        }
        return imageRect
    }

    fun setPreviewView(previewView: PreviewView?) {
        this.previewView = WeakReference(previewView)
    }

    fun getImageCropRect(): MultiRect = cropRect

    /**
     * Width and height become right and bottom. For example, (0, 100, 1080, 1920) stores Rect(0,
     * 100, 1080, 2020).
     */
    fun setScreenSize(left: Int, top: Int, width: Int, height: Int): EditorShowState {
        screenSize.set(left, top, left + width, top + height)
        notifyStateChanged("EditorShowState.CHANGE_SIZE")
        return this
    }

    /**
     * The current layer's aspect ratio, or 1 with no layer. fitToImage multiplies the crop size by
     * it, so an aspect ratio of 2 halves the fitted scale.
     */
    val layerScale: Float
        get() {
            val currentLayer = getStateModel(LayerListSettings::class.java).currentLayer
            return currentLayer?.aspectRatio ?: 1F
        }

    /**
     * Compared with screenSize.bottom in clipRect and clipMultiRect, so it uses the same
     * coordinates as the screen rect.
     */
    fun setStageOverlap(clipBottom: Int) {
        this.clipBottom = clipBottom
        notifyStateChanged("EditorShowState.STAGE_OVERLAP")
    }

    fun animateTransform(startDelay: Int, duration: Int, zoomValue: Float, sourcePos: FloatArray, destinationPos: FloatArray) {
        transformAnimator?.cancel()

        val fromMatrix = TransformMatrix.obtain(canvasTransformation)
        val toMatrix = TransformMatrix.obtain()
        toMatrix.setTransformation(zoomValue, 0f, false, sourcePos, destinationPos)

        // A single animator is created once and reused, and later calls only replace its start and
        // end matrices.
        transformAnimator.let {
            if (it == null) {
                transformAnimator = ObjectAnimator.ofObject(
                        TransformMatrix.EVALUATOR,
                        fromMatrix,
                        toMatrix
                ).apply {
                    addUpdateListener {
                        setTransformation((it.animatedValue as TransformMatrix))
                    }
                    addListener(animatorListener)
                }
            } else {
                it.setObjectValues(fromMatrix, toMatrix)
            }
        }
        animatorListener.canceled = false
        animatorListener.zoomValue = zoomValue
        // Copied because the caller's arrays are the shared buffers, which a later zoom could
        // overwrite before this animation ends.
        sourcePos.copyInto(animatorListener.sourcePos)
        destinationPos.copyInto(animatorListener.destinationPos)


        transformAnimator?.apply {
            this.startDelay = startDelay.toLong()
            this.duration = duration.toLong()
            start()
        }

    }

    fun getScreenSize(): Rect {
        return screenSize
    }

    fun invalidateUiOverlay() {
        notifyStateChanged("EditorShowState.UI_OVERLAY_INVALID")
    }

    /**
     * Also used by the end listener. zoom changes only here, so getZoom keeps returning the old
     * value while an animation runs.
     */
    fun applyTransformation(screenZoom: Float, sourcePos: FloatArray?, destinationPos: FloatArray?) {
        transformAnimator?.cancel()
        zoom = screenZoom
        canvasTransformation?.setTransformation(screenZoom, 0f, false, sourcePos, destinationPos)
        notifyStateChanged("EditorShowState.TRANSFORMATION")
    }
    /**
     * Loaded anew on every read, from the category that ShowStateCategory picks for
     * configProvider.
     */
    val roxOperations: Array<Class<out RoxOperation>>
        get() = ClassUtils.recursiveClassArrayLoad(
                ShowStateCategory.of(configProvider),
                RoxOperation::class.java
        )

    fun getZoom(): Float {
        return zoom
    }

    /**
     * Doubles the zoom, keeping the crop centre at the centre of the clipped screen.
     */
    fun zoomIn() {
        zoomBy(2f)
    }

    fun zoomOut() {
        zoomBy(0.5f)
    }

    /**
     * Fits the crop rect into the screen again.
     */
    fun resetZoom() {
        fitToCropRect(true)
    }

    /**
     * Scales the last applied zoom without delay over 300 ms. For example, zoom 1.5 becomes 3 with
     * zoomIn. The crop centre is moved to the centre of the clipped screen.
     */
    private fun zoomBy(factor: Float) {
        val clippedRect = getClippedRect()
        val cropRect = transformRect(MultiRect.obtainEmpty())
        sourcePosBuffer[0] = cropRect.centerX()
        sourcePosBuffer[1] = cropRect.centerY()
        destinationPosBuffer[0] = clippedRect.centerX().toFloat()
        destinationPosBuffer[1] = clippedRect.centerY().toFloat()
        cropRect.recycle()
        animateTransform(0, 300, zoom * factor, sourcePosBuffer, destinationPosBuffer)
    }

    fun setTransparent(transparent: Boolean) {
        if (isTransparent != transparent) {
            isTransparent = transparent
            notifyStateChanged("EditorShowState.TRANSPARENCY_STATE")
        }
    }

    fun mapCropRect(matrix: TransformMatrix?, rect: MultiRect?): MultiRect {
        val transformSettings = getStateModel(TransformSettings::class.java)
        return transformSettings.getCropRectWithMatrix(rect!!, matrix!!)
    }

    /**
     * Fills the given rect and returns it in screen-local coordinates. For example, a screen of
     * (0, 100, 1080, 2020) with clipBottom 1800 gives (0, 100, 1080, 1800), which is then shifted
     * to (0, 0, 1080, 1700).
     */
    fun clipRect(rect: Rect): Rect {
        rect.set(screenSize)

        if (clipBottom > 0) {
            rect.bottom = min(screenSize.bottom, clipBottom)
        }

        return rect.apply {
            offsetTo(0, 0)
        }
    }

    /**
     * Works like clipRect, but on a MultiRect.
     */
    fun clipMultiRect(rect: MultiRect): MultiRect {
        rect.set(screenSize)

        if (clipBottom > 0) {
            rect.setBottomLimited(min(screenSize.bottom, clipBottom).toFloat())
        }

        return rect.apply {
            offsetTo(0f, 0f)
        }
    }

    val screenWidth: Int
        get() = screenSize.width()

    val screenHeight: Int
        get() = screenSize.height()

    /**
     * PREVIEW_IS_READY is sent only for the first render, and PREVIEW_RENDERED for every render.
     */
    fun onPreviewRendered() {
        if (!isReadyForInteraction) {
            isReadyForInteraction = true
            notifyStateChanged("EditorShowState.PREVIEW_IS_READY")
        }
        notifyStateChanged("EditorShowState.PREVIEW_RENDERED")
    }

    // The mode is a bit mask; true when all bits of the given mode are set.
    fun hasCanvasMode(mode: Int): Boolean {
        // For example, with the default 15, hasCanvasMode(4) is true; after setCanvasMode(3), 3
        // and 4 is 0, so the result is false.
        return (canvasMode and mode) == mode
    }

    /**
     * Keeps the target of the current animation, so that a natural end applies exactly those
     * values through applyTransformation, while a cancel suppresses them.
     */
    private inner class CropAnimatorListener : Animator.AnimatorListener {
        var canceled = false
        var zoomValue = 0f
        val sourcePos = floatArrayOf(0f, 0f)
        val destinationPos = floatArrayOf(0f, 0f)
        override fun onAnimationStart(animation: Animator) {
            canceled = false
        }

        override fun onAnimationEnd(animation: Animator) {
            if (!canceled) {
                applyTransformation(zoomValue, sourcePos, destinationPos)
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            canceled = true
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }


    companion object {
        /**
         * Read when each instance is created, so a change affects only instances created later.
         * The default of 15 sets the four lowest bits.
         */
        @JvmField
        var defaultCanvasMode = 15
    }
}
