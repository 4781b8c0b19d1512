/*
 * Renders a text-design layer as a sticker: the text is rasterised into a bitmap-backed GL
 * texture, which is drawn as a transformed quad over the image, optionally over a coloured padded
 * backdrop, and the layer can be moved, scaled, rotated and padded by touch. Rasterisation runs in
 * RenderTask, which scheduleRender starts either on the calling thread or through start(), and the
 * volatile flags rendering, refreshRequested and updatePending pass state between that task and
 * drawSprite. Position, size and rotation are kept in the layer settings in normalized form;
 * obtainSpriteVector turns them into pixel coordinates, and every bounds and matrix helper builds
 * on it. Setting changes arrive as text events in onText and either re-rasterise through refresh
 * or only request a redraw. initResources must run before a render can start, because
 * scheduleRender does nothing until glTexture exists.
 */
package app.editor.brush

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.DisplayMetrics

import render.RenderRequest

import app.defaults.SpriteGuideRenderer
import app.shader.PresetFilterF
import app.shader.StickerProgram as StickerShader
import app.state2.TextListener
import core.AppContext

import geometry.MultiRect
import geometry.Pool as RecycleScope
import geometry.TransformMatrix

import java.util.concurrent.locks.ReentrantLock
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.math.roundToLong

import overlay.DualThumbFrame
import overlay.CornerBracket as Handle
import overlay.EdgeElement as UIElement

import ly.img.android.opengl.canvas.GlScissor
import ly.img.android.opengl.canvas.LayerRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformDiffUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TouchEvent
import ly.img.android.pesdk.utils.TransformedVector

import textrender.TextRenderer

import text.design.TextLayout as TextLayoutConfig

import texture.GlTextureBitmap

/**
 * Implements TextListener so the settings object can push change events to onText while the
 * renderer is attached to the UI.
 */
open class TextDesignStickerRenderer(stateHandler: StateHandler, private val settings: ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings) : LayerRenderer(stateHandler, settings), TextListener {

    /**
     * Appending the identity hash gives each instance its own name for the task it passes to
     * ThreadUtils.NamedTask.
     */
    private val logTag = "StickerRenderer" + System.identityHashCode(this)

    /*
    * OpenGl
    */
    private lateinit var glClearScissor: GlScissor
    /**
     * Quad for the sticker texture; drawSprite sets its shape and background shape on every draw.
     */
    private lateinit var glLayerRect: LayerRect
    /**
     * Quad for the padded, coloured backdrop, drawn only in inverted mode.
     */
    private lateinit var glInvertCutRect: LayerRect


    private var paint: Paint = Paint()
    private val baseScale = 1f
    /**
     * Pixel area of the last scheduled render; -1 makes the next scheduleRender run whatever the
     * size, and refresh, onReset and a failed render all set it.
     */
    private var lastRequestTime: Long = -1
    /**
     * Target pixel area handed to RenderTask; renderBitmap turns it into a texture width and
     * height.
     */
    private var renderTime: Long = -1
    private val maxPixels: Long = Long.MAX_VALUE
    private var spriteWidth: Int = 0
    private var spriteHeight: Int = 0
    /**
     * Set by refresh and consumed in renderBitmap, which then reloads the text layout even if the
     * text renderer reports itself up to date.
     */
    @Volatile
    private var refreshRequested = false
    /**
     * Set when refresh is called without force while a render is running.
     */
    @Volatile
    private var refreshPending = false

    /**
     * True from scheduling until finishRender; while it is set, loadBitmapCache and scheduleRender
     * start no further render.
     */
    @Volatile
    private var rendering = false

    /**
     * Set at the end of a render and read by drawSprite, which marks the frame incomplete instead
     * of drawing until it is true; an invalid texture clears it again.
     */
    @Volatile
    private var updatePending = false
    /**
     * Layer size in pixels from setBounds; a zero width or height keeps loadBitmapCache from
     * scheduling.
     */
    private val bounds = Rect()
    /**
     * dragging fixes the gesture centre at the sprite centre; multiTouch selects padding changes
     * instead of moving the text.
     */
    private var dragging = false
    private var multiTouch = false

    /**
     * Display size read from here in updatePaint becomes the upper bound for a render's pixel area
     * in scheduleRender.
     */
    private val metrics: DisplayMetrics = AppContext.getAppResource().displayMetrics
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    /**
     * Sprite centre captured at gesture start and set again as the fixed centre point on every
     * move while dragging.
     */
    private var touchDeltaX = 0f
    private var touchDeltaY = 0f
    /**
     * spriteTransform holds the sprite as it was at the gesture checkpoint, textTransform the
     * placement computed for the current move, and layerTransform the padded outline used while
     * changing padding.
     */
    private var spriteTransform = TransformedVector()
    private var textTransform = TransformedVector()
    private var layerTransform = TransformedVector()
    /**
     * Draws alignment guides and supplies the position and rotation snapping used in onTransform.
     */
    private val overlayRenderer = app.defaults.SpriteGuideRenderer(TextDesignStickerRenderer.maxScale,
           TextDesignStickerRenderer.rotateStep, TextDesignStickerRenderer.scaleStep, TextDesignStickerRenderer.moveStep,
           TextDesignStickerRenderer.zoomStep, TextDesignStickerRenderer.flipY, TextDesignStickerRenderer.flipX, TextDesignStickerRenderer.defaultAngles, stateHandler)

    /*
    * OpenGl
    */
    private lateinit var glTexture: GlTextureBitmap
    private lateinit var glProgramSticker: StickerShader
    private lateinit var glProgramInvertCut: PresetFilterF

    private val renderTask = RenderTask()

    /**
     * Touch handler for the thumb and handles; updateTouchHandler aligns it with the sprite before
     * each overlay draw and each gesture.
     */
    private val touchHandler = DualThumbFrame(R.drawable.editor_text_design_thumb)
    /**
     * Divides the stored padding to give the thumb ratio; it stays 2 until setBounds computes it
     * from the layer aspect.
     */
    private var scaleFactor = 2f

    private val textRenderer = TextRenderer(stateHandler)

    private val transformSettings = settings.getStateModel(ly.img.android.pesdk.backend.model.state.TransformSettings::class.java)


    init {
        // Lets onDraw paint the guides and the touch handler on top of the image.
        setDrawsUi(true)
    }

    /**
     * Called from setBounds, so the view size and, for a new layer, an initial placement exist
     * before the first render is asked for.
     */
    private fun updatePaint() {
        paint.alpha = 255
        paint.isFilterBitmap = true
        paint.isAntiAlias = true
        viewWidth = metrics.widthPixels
        viewHeight = metrics.heightPixels
        // The sprite is fitted to the crop only when isInitialPositionSet() is false.
        if (!settings.isInitialPositionSet()) {
            fitToSprite()
        }
        requestRender()
    }

    /**
     * Creates every GL object before any render; glTexture starts at 1x1 and renderBitmap resizes
     * it. refresh(true) then renders synchronously if the layer already has bounds.
     */
    override fun initResources(): Boolean {
        glLayerRect = LayerRect()
        glInvertCutRect = LayerRect()
        glTexture = GlTextureBitmap(1, 1)
        // GL_LINEAR filtering, GL_CLAMP_TO_EDGE wrapping
        glTexture.setFilterAndWrap(9729, 33071)
        glProgramSticker = StickerShader()
        glProgramSticker.setBlendingEnabled(true)
        glProgramInvertCut = PresetFilterF()
        glClearScissor = GlScissor()
        return refresh(true)
    }

    /**
     * Sizes the render by the area of the padded sprite bounds under the current transformation,
     * so 300 by 200 asks for 60000 pixels, and passes that to scheduleRender, which may still
     * decline. Returns false without scheduling while a render runs or before setBounds gives a
     * non-empty size.
     */
    protected fun loadBitmapCache(force: Boolean = false): Boolean {
        if (!rendering && bounds.width() > 0 && bounds.height() > 0) {
            val spriteBounds = obtainSpriteBoundsScaled(currentTransformation())
            val renderTime = (spriteBounds.width() * spriteBounds.height()).roundToLong()
            scheduleRender(renderTime, force)
            spriteBounds.recycle()
            return true
        }
        return false
    }

    /**
     * Returns a pooled rect in screen space that the caller must recycle; onDraw uses both the
     * rotated and the unrotated variant for the guides.
     */
    protected fun obtainSpriteScreenBounds(transformSprite: Boolean = true): MultiRect {
        val sprite: TransformedVector = obtainSpriteVector(currentTransformation())
        val imageBounds: MultiRect = MultiRect.obtainFitted(spriteWidth.toDouble(), spriteHeight.toDouble(),
                sprite.getDestinationRadiusRaw().toDouble(),
                sprite.getDestinationRadiusRaw().toDouble())
        imageBounds.offset(-imageBounds.centerX(), -imageBounds.centerY())
        val imageMatrix: TransformMatrix = TransformMatrix.obtain()
        imageMatrix.postTranslate(sprite.getDestinationX(), sprite.getDestinationY())
        // When isHorizontalFlipped() holds, the sprite is mirrored horizontally around its own centre, before any
        // rotation.
        if (settings.isHorizontalFlipped()) {
            imageMatrix.postScale(-1.0f, 1.0f, sprite.getDestinationX(), sprite.getDestinationY())
        }
        // With false, the bounds stay axis-aligned and are only translated, and flipped if isHorizontalFlipped()
        // holds.
        if (transformSprite) {
            imageMatrix.postRotate(sprite.getDestinationRotationRaw(), sprite.getDestinationX(), sprite.getDestinationY())
        }
        imageMatrix.mapRect(imageBounds)
        imageMatrix.recycle()
        sprite.recycle()
        return imageBounds
    }

    /**
     * Records the texture size that every bounds helper fits into the sprite radius, and stores
     * the text renderer's scale as the size factor.
     */
    private fun setSpriteSize(spriteWidth: Int, spriteHeight: Int) {
        this.spriteWidth = spriteWidth
        this.spriteHeight = spriteHeight
        val scale = textRenderer.getScale()
        // When isSizeFactorUnset() holds and the scale is below 1, getClampedSize() / scale is passed to setSize. For example, 0.5
        // / 0.25 gives 2.
        if (settings.isSizeFactorUnset() && scale < 1f) {
            val relScale = settings.getClampedSize() / scale
            settings.setSize(relScale)
        }

        settings.setSizeFactor(scale.toDouble())

        requestRender()
    }

    /**
     * Maps the normalized position, size and rotation from the settings into the layer's pixel
     * space under the given transformation; null gives the untransformed source values. The caller
     * owns the pooled vector and must recycle it.
     */
    protected fun obtainSpriteVector(transformation: TransformMatrix?): TransformedVector {
        val sprite: TransformedVector = TransformedVector.obtain()
        sprite.setTransformationInt(transformation, bounds.width(), bounds.height())
        sprite.setSourceScaledRadius(settings.getNormalizedX(), settings.getNormalizedY(), settings.getClampedSize(), settings.getRotation())
        return sprite
    }

    /**
     * Copies the sprite's position, rotation, size, padding and inverted colour onto the touch
     * handler, so it follows changes from any source.
     */
    private fun updateTouchHandler() {
        val sprite: TransformedVector = obtainSpriteVector(currentTransformation())
        touchHandler.setTransformation(currentTransformation())
        touchHandler.setPosition(sprite.getSourceX(), sprite.getSourceY())
        touchHandler.setRotation(sprite.getSourceRotationRaw())
        touchHandler.selected = settings.isInverted()
        // The padding is divided by scaleFactor here, while onTouchEvent multiplies by scaleFactor before
        // calling setScaledPadding. The two scalings mirror each other.
        touchHandler.thumbRatio = settings.padding.toFloat() / scaleFactor
        if (settings.isInverted()) touchHandler.setThumbColor(settings.color) else touchHandler.resetColor()
        val spriteBounds = obtainSpriteBounds(currentTransformation())
        touchHandler.setSize(spriteBounds.width(), spriteBounds.height())
        spriteBounds.recycle()
        sprite.recycle()
    }

    /**
     * Tests the tap in the sprite's own centred frame, so rotation and flipping need no separate
     * handling; the bounds grow by 10 density-scaled pixels on each side.
     */
    protected fun hitTest(event: TouchEvent): Boolean {
        val bounds: MultiRect = obtainSpriteBounds(currentTransformation())
        bounds.expand(uiDensity * 10)
        val source = event.getPosition(0)
        // The tap goes from the image into the sprite's own frame, through the inverse of the
        // sprite matrix; both are recycled.
        val spriteMatrix: TransformMatrix = obtainSpriteMatrix()
        val imageMatrix: TransformMatrix = spriteMatrix.obtainInverted()
        imageMatrix.mapPoints(source)
        imageMatrix.recycle()
        spriteMatrix.recycle()
        val isHit = bounds.contains(source[0], source[1])
        bounds.recycle()
        return isHit
    }

    override fun onShowStateChanged(showState: EditorShowState) {
        super.onShowStateChanged(showState)
    }

    /**
     * Rasterises the text into glTexture, on the caller's thread for immediate requests and
     * otherwise through start().
     */
    private inner class RenderTask : ThreadUtils.NamedTask(logTag) {
        private val renderLock = ReentrantLock()
        private lateinit var text: String
        private lateinit var textDesign: TextLayoutConfig

        /**
         * The finally block always clears `rendering`, so a failed render cannot block later
         * scheduling. Exceptions are printed, and the next scheduleRender renders again.
         */
        @Synchronized
        override fun run() {
            renderLock.lock()
            try{
                // Text and layout are read once at the start, so one render works from a single
                // snapshot even if the settings change meanwhile.
                text = settings.text
                textDesign = settings.getStickerConfig()

                renderBitmap()
            } catch (e: Exception) {
                e.printStackTrace()
                // Clearing the last size lets the next scheduleRender run whatever the size
                // difference.
                lastRequestTime = -1
            } finally {
                finishRender()
            }
            renderLock.unlock()
        }


        private fun renderBitmap() {
            // renderTime is a pixel area; with baseScale 1 it is only rounded.
            val count = Math.rint((renderTime * baseScale).toDouble()).toFloat()
            var requestRefresh = refreshRequested
            if (requestRefresh || !textRenderer.isUpToDate()) {
                textRenderer.update(textDesign, text, settings.seed)
                refreshRequested = false
            }
            val scale = textRenderer.getScale()
            // Width and height are chosen so their product is about the requested area while width
            // over height equals the text scale. For example, an area of 40000 with scale 4 gives
            // width sqrt(160000) = 400 and height 400 / 4 = 100.
            var spriteWidth = MathUtils.max(ceil(Math.sqrt(count.toDouble() * scale)).toInt(), 1)
            var scaledHeight = (spriteWidth / scale).roundToInt()
            var spriteHeight = 2048
            // Limit the texture to 2048 px per side while keeping the aspect ratio
            if (spriteWidth > 2048) {
                scaledHeight = (2048 / scale).roundToInt()
                spriteWidth = 2048
            }
            // When the height would pass 2048, the height is fixed at 2048 and the width derived
            // from the scale; for area 4000000 and scale 0.25, width 1000 gives height 4000, so
            // the texture becomes 512 by 2048.
            if (scaledHeight > 2048) {
                spriteWidth = (2048 * scale).roundToInt()
            } else {
                spriteHeight = scaledHeight
            }
            // A size below one pixel leaves the texture unchanged and updatePending unset, so
            // drawSprite keeps marking frames incomplete.
            if (spriteWidth < 1 || spriteHeight < 1) {
                markIncomplete()
                return
            }
            val bitmap = glTexture
            bitmap.setSize(spriteWidth, spriteHeight)
            var hasCanvas = false
            val canvas = bitmap.lockCanvas()
            if (canvas != null) {
                try {
                    // The texture is reused between renders, so it is cleared fully before
                    // drawing.
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                    // The new size is stored before the text is drawn, so the bounds helpers match
                    // the texture being produced.
                    setSpriteSize(spriteWidth, spriteHeight)
                    textRenderer.draw(canvas, spriteWidth, settings.color, settings.isInverted())

                } finally {
                    bitmap.unlockCanvasAndPost()
                }
                hasCanvas = true
            }
            if (!hasCanvas) {
                markIncomplete()
            }

            // Reached whether or not a canvas was obtained; drawSprite then relies on
            // glTexture.isValid() to decide whether to draw.
            updatePending = true
        }

        /**
         * Runs from the finally block in run, so every render, failed or not, ends with a redraw
         * request and with scheduling unblocked.
         */
        fun finishRender() {
            rendering = false
            requestRender()
        }
    }

    /**
     * Clamps the requested area to at least 16384, then to at most the display's pixel count, so
     * on a display with fewer pixels the display count wins. A render starts only if none is
     * running, glTexture exists, and the area differs from the last request by at least maxDelta
     * or the last request was cleared.
     */
    protected fun scheduleRender(time: Long, immediate: Boolean) {
        var time = time
        val limitKB = 16384
        if (time < limitKB.toLong()) {
            time = limitKB.toLong()
        }
        if (time > (viewHeight * viewWidth).toLong()) {
            time = (viewHeight * viewWidth).toLong()
        }
        if (time > maxPixels) {
            time = maxPixels
        }
        if (!rendering) {
            if (this::glTexture.isInitialized) {
                val pixels = glTexture
                // Re-render only when the size changed by more than a one-pixel border of the current texture
                val borderDelta = (pixels.width + 2) * (pixels.height + 2) - pixels.width * pixels.height
                val maxDelta = if (borderDelta < limitKB) limitKB else borderDelta
                var run = false
                var lastRequestTime = lastRequestTime
                if (lastRequestTime < 0 || kotlin.math.abs(time - lastRequestTime) >= maxDelta) {
                    run = true
                }
                if (run) {
                    rendering = true
                    renderTime = time
                    this.lastRequestTime = time
                    // An immediate request runs the task on the calling thread before returning.
                    // Otherwise the task is handed to renderTask.start().
                    if (immediate) {
                        renderTask.run()
                    } else {
                        renderTask.start()
                    }
                }
            }
        }
    }

    /**
     * Same rect as obtainSpriteBounds, grown on every side by the padding times the source radius;
     * it sizes renders in loadBitmapCache and the inverted backdrop in drawSprite.
     */
    protected fun obtainSpriteBoundsScaled(transformation: TransformMatrix?): MultiRect {
        val partialTransform: TransformedVector = obtainSpriteVector(transformation)
        val bounds: MultiRect = MultiRect.obtainFitted(spriteWidth.toDouble(), spriteHeight.toDouble(),
                partialTransform.getSourceRadiusRaw().toDouble(),
                partialTransform.getSourceRadiusRaw().toDouble())
        bounds.offset(-bounds.centerX(), -bounds.centerY())
        // The padded variant grows by the padding scaled with the same factor as the sprite.
        bounds.expand((settings.padding * partialTransform.getSourceRadiusRaw()).toFloat())
        partialTransform.recycle()
        return bounds
    }

    /**
     * Sprite rect centred on the origin and fitted to the source radius, before translation, flip
     * and rotation, which obtainSpriteMatrix supplies. The caller recycles it.
     */
    protected fun obtainSpriteBounds(transformation: TransformMatrix?): MultiRect {
        val partialTransform: TransformedVector = obtainSpriteVector(transformation)
        val bounds: MultiRect = MultiRect.obtainFitted(spriteWidth.toDouble(), spriteHeight.toDouble(),
                partialTransform.getSourceRadiusRaw().toDouble(),
                partialTransform.getSourceRadiusRaw().toDouble())
        bounds.offset(-bounds.centerX(), -bounds.centerY())
        partialTransform.recycle()
        return bounds
    }

    /**
     * Translates to the sprite's untransformed source position, mirrors if flipped, then rotates
     * about that position; drawSprite appends the request transformation and hitTest inverts the
     * result.
     */
    protected fun obtainSpriteMatrix(): TransformMatrix {
        val sprite: TransformedVector = obtainSpriteVector(null)
        val spriteMatrix: TransformMatrix = TransformMatrix.obtain()
        spriteMatrix.postTranslate(sprite.getSourceX(), sprite.getSourceY())
        if (settings.isHorizontalFlipped()) {
            spriteMatrix.postScale(-1.0f, 1.0f, sprite.getSourceX(), sprite.getSourceY())
        }
        spriteMatrix.postRotate(sprite.getSourceRotationRaw(), sprite.getSourceX(), sprite.getSourceY())
        sprite.recycle()
        return spriteMatrix
    }

/**
 * Draws the last rendered texture for one render request; until a render has finished it only
 * marks the frame incomplete.
 */
override fun drawSprite(requested: RenderRequest) {
    val recycleScope = RecycleScope.obtain()

    if (!this.updatePending) {
        markIncomplete()
    } else {
        val spriteMatrix: TransformMatrix = this.obtainSpriteMatrix()
        // Appended after the sprite placement, so the request transformation maps the placed
        // sprite into request space.
        spriteMatrix.postConcat(requested.transformation)

        val requestRect = requested.region
        // The crop rect in request space limits the inverted backdrop through the scissor and sets
        // the sticker shader's outside range.
        val spriteRect = this.transformSettings.getCropRectWithMatrix(MultiRect.obtainEmpty(), requested.transformation)
        recycleScope.recyclables().add(spriteRect)
        recycleScope.register(spriteRect)

        // Shrinking by one pixel gives the inner cut-out used as the background shape of the
        // inverted backdrop.
        val cutOutRect = obtainSpriteBounds(requested.transformation).expand(-1f)
        recycleScope.recyclables().add(cutOutRect)
        recycleScope.register(cutOutRect)

        val invertRect = obtainSpriteBoundsScaled(requested.transformation)
        recycleScope.recyclables().add(invertRect)
        recycleScope.register(invertRect)

        val layerRect = obtainSpriteBounds(requested.transformation)
        recycleScope.recyclables().add(layerRect)
        recycleScope.register(layerRect)

        glLayerRect.setShape(layerRect, spriteMatrix, requestRect)
        glLayerRect.setBackgroundShape(layerRect, spriteMatrix, spriteRect)
        glInvertCutRect.setShape(invertRect, spriteMatrix, requestRect)
        glInvertCutRect.setBackgroundShape(invertRect, Matrix(), cutOutRect)

        // Crop position and size as fractions of the request region. For a 1000 by 500 region and
        // an 800 by 400 crop centred at 500, 250, rectX and rectY are 0.5 and rectWidth and
        // rectHeight 0.8, so the range rect starts at 0.1, 0.1; posAspect is 2.
        val rectX = spriteRect.centerX() / requestRect.width()
        val rectY = spriteRect.centerY() / requestRect.height()
        val rectWidth = spriteRect.width() / requestRect.width()
        val rectHeight= spriteRect.height() / requestRect.height()
        val posAspect = requestRect.width() / requestRect.height()

        // In inverted mode a rect in the layer colour, grown by the padding, is drawn first under
        // a scissor set to the crop rect, so the text texture is drawn on top of it.
        if (settings.isInverted()) {
            glClearScissor.set(spriteRect, requestRect).enable()
            val color = settings.color
            glInvertCutRect.enable(glProgramInvertCut)
            // Each channel of the ARGB colour int becomes a float from 0 to 1; a red channel of
            // 255 gives 1f.
            glProgramInvertCut.setColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)
            glInvertCutRect.draw()
            glInvertCutRect.disable()
            glClearScissor.disable()
        }

        // Preview frames schedule a synchronous render sized by the unpadded bounds in request
        // space, so the texture resolution follows the preview zoom.
        if (requested.isPreview) {
            val renderBounds = obtainSpriteBounds(requested.transformation)
            scheduleRender((renderBounds.width() * renderBounds.height()).roundToLong(), true)
            renderBounds.recycle()
        }

        if (!glTexture.isValid()) {
            // Clearing updatePending keeps later frames incomplete until a new render completes.
            markIncomplete()
            updatePending = false
        } else {
            glProgramSticker.useTextureType(glTexture.textureType)
            glLayerRect.enable(glProgramSticker)
            glProgramSticker.bindImage(glTexture)
            glProgramSticker.setColorFilter(settings.getColorMatrix())
            glProgramSticker.setOutsideLineColor(defaultColor)

            glProgramSticker.setOutsideLineAspect(posAspect)
            glProgramSticker.setOutsideRangeRect(rectX - rectWidth / 2, rectY - rectHeight / 2, rectWidth, rectHeight)

            glLayerRect.draw()
            glLayerRect.disable()
        }

    }
    recycleScope.recycle()
    // Non-preview requests end by checking whether the screen-space size calls for a new texture;
    // that render, if any, is started in the background.
    if (!requested.isPreview) {
        loadBitmapCache()
    }
}

    /**
     * Clears all render state so the next schedule runs as for a new layer, then requests a
     * redraw.
     */
    override fun onReset() {
        super.onReset()
        updatePending = false
        rendering = false
        lastRequestTime = -1
        requestRender()
    }

    fun setTransformSettingsChanged(transformSettings: TransformSettings) {
        // flipHorizontal() is called only when the two flip flags disagree.
        if (transformSettings.isHorizontalFlipped != settings.isHorizontalFlipped()) {
            settings.flipHorizontal()
        }
    }

    /**
     * With force false and a render running, it only sets refreshPending and returns false.
     * Otherwise it marks the text layout for reload, clears the last size and asks loadBitmapCache
     * for a synchronous render; onText relies on the forced default.
     */
    protected fun refresh(force: Boolean = true): Boolean {
        if (rendering && !force) {
            refreshPending = true
            return false
        }
        refreshRequested = true
        lastRequestTime = -1
        return loadBitmapCache(true)
    }

    /**
     * Centres the sprite on the crop rect with a radius of three quarters of the crop's shorter
     * side and no rotation, so an 800 by 600 crop gives radius 450. The placement is written to
     * the settings in normalized form.
     */
    protected open fun fitToSprite() {
        val recycleScope = RecycleScope.obtain()
        val partialTransform: TransformedVector = obtainSpriteVector(currentTransformation())
        recycleScope.recyclables().add(partialTransform)
        recycleScope.register(partialTransform)

        val cropRect = editorShowState().mapCropRect(currentTransformation(), MultiRect.obtainFromPool(recycleScope))
        recycleScope.recyclables().add(cropRect)
        recycleScope.register(cropRect)

        val radius = Math.min(cropRect.width(), cropRect.height()) * 0.75f
        partialTransform.setDestination(cropRect.centerX(), cropRect.centerY(), radius, 0f)
        settings.setPosition(partialTransform.getSourceXNormalized(), partialTransform.getSourceYNormalized(), partialTransform.getSourceRotationRaw(), partialTransform.getSourceRadiusNormalized())
        if (transformSettings.isHorizontalFlipped != settings.isHorizontalFlipped()) {
            settings.flipVertical()
        }

        recycleScope.recycle()
    }

    /**
     * Draws UI only while the layer is selected: the guides first, then the touch handler, after
     * updateTouchHandler aligns it with the current sprite.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (settings.selected) {
            val recycleScope = RecycleScope.obtain()
            val renderer: SpriteGuideRenderer = this.overlayRenderer
            val imageBounds: MultiRect = this.obtainSpriteScreenBounds(false)
            recycleScope.recyclables().add(imageBounds)
            recycleScope.register(imageBounds)
            val sprite: TransformedVector = this.obtainSpriteVector(currentTransformation())
            recycleScope.recyclables().add(sprite)
            recycleScope.register(sprite)

            val transformedImageBounds: MultiRect = this.obtainSpriteScreenBounds(true)
            recycleScope.recyclables().add(transformedImageBounds)
            recycleScope.register(transformedImageBounds)
            val transformedCropRect: MultiRect = this.editorShowState().mapCropRect(currentTransformation(), MultiRect.obtainFromPool(recycleScope))

            renderer.draw(canvas, sprite, imageBounds, transformedImageBounds, transformedCropRect)
            recycleScope.recycle()
            updateTouchHandler()
            touchHandler.draw(canvas)
        }
    }

    /**
     * Events that change how the text looks re-rasterise through refresh; events that only move,
     * filter, pad or mark the layer request a redraw with the existing texture.
     */
    override fun onText(event: String) {
        when (event) {
            "TextDesignLayerSettings.COLOR" -> refresh()
            "TextDesignLayerSettings.EDIT_MODE" -> requestRender()
            "TextDesignLayerSettings.STATE_REVERTED" -> {
                refresh()
                requestRender()
            }
            "TextDesignLayerSettings.SpriteLayer.POSITION" -> requestRender()
            "TextDesignLayerSettings.SpriteLayer.COLOR_FILTER" -> requestRender()
            "TextDesignLayerSettings.PADDING" -> requestRender()
            "TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID" -> requestRender()
            "TextDesignLayerSettings.CONFIG" -> refresh()
            "TextDesignLayerSettings.INVERT" -> refresh()
            "TextDesignLayerSettings.SEED" -> refresh()
            "TextDesignLayerSettings.TEXT" -> refresh()
        }
    }

    /**
     * Registration here is paired with removal in onDetachedFromUI, so events reach onText only
     * while the renderer is attached.
     */
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.addListener(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)

        settings.removeListener(this)
    }

    override fun isTouchable(): Boolean {
        return true
    }

    /**
     * scaleFactor uses integer division before conversion: 1080 by 1920 gives 3840 / 1080 = 3, not
     * 3.56.
     */
    override fun setBounds(rect: Rect) {
        bounds.set(rect)
        scaleFactor = (Math.max(bounds.width(), bounds.height()) * 2 / Math.min(bounds.width(), bounds.height())).toFloat()
        updatePaint()
    }

    companion object {
        @JvmField
        var defaultColor: FloatArray = floatArrayOf(24 / 255f, 24 / 255f, 24 / 255f, 1f)
        @JvmField
        var minScale: Float = 5f
        @JvmField
        var maxScale: Float = 10f
        private var scaleStep: Float = 0.05f
        private var rotateStep: Float = 0.05f
        private var moveStep: Float = 0.05f
        private var zoomStep: Float = 0.05f
        private var flipX: Boolean = true
        private var flipY: Boolean = true
        @JvmField
        var rightAngles = floatArrayOf(0.0f, 90.0f, 180.0f, 270.0f, 360.0f)
        private var eightDirectionAngles = floatArrayOf(0.0f, 45.0f, 90.0f, 135.0f, 180.0f, 225.0f, 270.0f, 315.0f, 360.0f)
        /**
         * defaultAngles, passed to the overlay renderer, lists 45 degree steps from 0 to 360.
         */
        private var defaultAngles = eightDirectionAngles
    }


    /**
     * At gesture start the handler picks a mode, on release snapping is reset, and every move
     * either changes the padding or moves, scales and rotates the text; every path ends in a
     * redraw.
     */
    override fun onTransform(event: TouchEvent) {
        val recycleScope: RecycleScope = RecycleScope.obtain()
        if (settings.selected) {
            updateTouchHandler()
            this.spriteTransform.setTransformationInt(currentTransformation(), this.bounds.width(), this.bounds.height())
            this.textTransform.setTransformationInt(currentTransformation(), this.bounds.width(), this.bounds.height())
            this.layerTransform.setTransformationInt(currentTransformation(), this.bounds.width(), this.bounds.height())
            val transformedImageBounds: MultiRect = this.obtainSpriteScreenBounds()
            recycleScope.recyclables().add(transformedImageBounds)
            recycleScope.register(transformedImageBounds)
            val transformedCropRect: MultiRect = this.editorShowState().mapCropRect(currentTransformation(), MultiRect.obtainFromPool(recycleScope))
            if (event.isCheckpoint()) {
                // The checkpoint reloads the sprite from the settings, so the moves that follow
                // start from the state at gesture start.
                this.spriteTransform.setSourceScaledRadius(this.settings.getNormalizedX(), this.settings.getNormalizedY(), this.settings.getClampedSize(), this.settings.getRotation())
                val source = event.getScreenEvent().getPosition(0)
                val hit: UIElement? = touchHandler.findElementAt(source)
                // When the hit element's pointerId equals DualThumbFrame.thumbColor, padding mode
                // starts: the outline is centred on the sprite with a radius of padding radius
                // plus sprite radius.
                if (hit != null && hit.pointerId == DualThumbFrame.thumbColor) {
                    multiTouch = true
                    dragging = true
                    layerTransform.setDestination(spriteTransform.getDestinationX(), spriteTransform.getDestinationY())
                    // The layer radius starts from getScaledPadding() scaled down by scaleFactor and is then
                    // offset by the sprite radius.
                    layerTransform.setSourceRadiusNormalized(settings.getScaledPadding() / scaleFactor)
                    layerTransform.fitDestinationRadius(layerTransform.getDestinationRadiusRaw() + spriteTransform.getDestinationRadiusRaw())
                } else {
                    multiTouch = false
                    // In every other case only a corner handle hit sets dragging, which fixes the
                    // gesture centre at the sprite centre.
                    dragging = hit is Handle
                }
                if (this.dragging) {
                    this.touchDeltaX = this.spriteTransform.getDestinationX()
                    this.touchDeltaY = this.spriteTransform.getDestinationY()
                    event.getScreenEvent().setFixedCenterPoint(this.touchDeltaX, this.touchDeltaY)
                }
                val diff = event.getScreenEvent().obtainTransformDifference()
                recycleScope.recyclables().add(diff)
                recycleScope.register(diff)
                val rotation = diff.distance
                this.spriteTransform.setDestination(this.overlayRenderer.previewHorizontal(this.spriteTransform.getDestinationX(), transformedCropRect, transformedImageBounds), this.overlayRenderer.previewVertical(this.spriteTransform.getDestinationY(), transformedCropRect, transformedImageBounds), rotation = this.overlayRenderer.previewRotation(this.spriteTransform.getDestinationRotationRaw(), rotation))
                this.overlayRenderer.reset()
            } else if (event.isRelease()) {
                this.overlayRenderer.reset()
            } else {
                if (this.dragging) {
                    event.getScreenEvent().setFixedCenterPoint(this.touchDeltaX, this.touchDeltaY)
                }
                // In padding mode the outline radius changes by the pointer's distance change from
                // its centre; the sprite radius is subtracted and the rest, never below zero,
                // becomes the padding. An outline of 150, a sprite of 100 and a delta of 30 give a
                // text radius of 80.
                if (multiTouch) {
                    val diff = event.getScreenEvent().obtainTransformDifference()
                    val distanceDelta = TransformDiffUtils.distanceDelta(diff, layerTransform.getDestinationX(), layerTransform.getDestinationY())
                    val radius = layerTransform.getDestinationRadiusRaw() + distanceDelta
                    textTransform.fitDestinationRadius(MathUtils.max(radius - spriteTransform.getDestinationRadiusRaw(), 0f))
                    settings.setScaledPadding(textTransform.getSourceRadiusNormalized() * scaleFactor)
                    diff.recycle()
                } else {
                    // Each move starts from the checkpoint state in spriteTransform, applies the
                    // gesture difference, then snaps rotation and position through the overlay
                    // renderer.
                    this.textTransform.setDestination(this.spriteTransform.getDestinationX(), this.spriteTransform.getDestinationY(), this.spriteTransform.getDestinationRadiusRaw(), this.spriteTransform.getDestinationRotationRaw())
                    val diff = event.getScreenEvent().obtainTransformDifference()
                    recycleScope.recyclables().add(diff)
                    recycleScope.register(diff)
                    this.textTransform.translateDestination(diff.xDiff, diff.yDiff)
                    this.textTransform.fitDestinationRadius(this.textTransform.getDestinationRadiusRaw() * diff.scale)
                    val rotation = this.overlayRenderer.snapRotation(this.textTransform.getDestinationRotationRaw() + diff.angleDiff, diff.distance, event.getPointerCount() > 1 || this.dragging)
                    this.textTransform.setDestinationRotation(rotation)
                    val x = this.overlayRenderer.snapHorizontal(this.textTransform.getDestinationX(), transformedCropRect, transformedImageBounds)
                    val y = this.overlayRenderer.snapVertical(this.textTransform.getDestinationY(), transformedCropRect, transformedImageBounds)
                    this.textTransform.setDestinationPosition(x, y)
                    // After snapping, the position is clamped to the crop rect's
                    // horizontal and vertical edges.
                    this.textTransform.setDestinationPosition(MathUtils.clamp(this.textTransform.getDestinationX(), transformedCropRect.left, transformedCropRect.right), MathUtils.clamp(this.textTransform.getDestinationY(), transformedCropRect.top, transformedCropRect.bottom))
                    // Normalized source values are written back, so the settings, not this vector,
                    // hold the new placement.
                    this.settings.setPosition(this.textTransform.getSourceXNormalized(), this.textTransform.getSourceYNormalized(), this.textTransform.getSourceRotationRaw(), this.textTransform.getSourceRadiusNormalized())
                    // The snap offset shifts the base state, so later moves keep the snapped
                    // position.
                    if (this.overlayRenderer.hasSnapOffset) {
                        this.spriteTransform.translateDestination(this.overlayRenderer.getSnapOffsetX(), this.overlayRenderer.getSnapOffsetY())
                    }
                }
            }
        }

        recycleScope.recycle()
        requestRender()
    }

    /**
     * A tap claims the layer only when hitTest finds it inside the expanded sprite bounds.
     */
    override fun onSingleTap(event: TouchEvent): Boolean {
        return hitTest(event)
    }
}
