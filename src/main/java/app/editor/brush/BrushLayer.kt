/*
 * Renders the brush strokes of a Painting into offscreen GL textures and draws them over the
 * edited image. setLayerRect supplies the bounds, onSetup sizes two frame-buffer textures from
 * them, and onDraw replays the paint chunks into those textures under a per-frame budget. Finished
 * chunks are merged into frameBufferTexture, while the chunk in progress stays in
 * chunkBufferTexture and is drawn on top. Painting listener callbacks set needsFullRedraw and
 * request updates, and touch events add points to the painting. onDraw holds the chunk list lock
 * for as long as it reads chunks.
 */
package app.editor.brush

import android.graphics.Rect
import android.opengl.GLES20
import android.widget.Toast
import drawing.PaintChunkDrawer
import geometry.MultiRect
import geometry.RectUtils
import geometry.TransformMatrix as Transformation
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlScissor
import ly.img.android.pesdk.backend.layer.base.GlRenderLayer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.utils.TouchEvent
import ly.img.android.pesdk.utils.RelativeContext
import painting.PaintChunk
import painting.Painting
import app.state.ZoomSetting as ShapeDrawProgram
import render.RenderRequest
import texture.GlFrameBufferTexture as BufferTexture
import texture.GlTexture
import texture.MaskTexture
import core.AppContext
import kotlin.math.roundToInt

/**
 * The layer registers itself as the Painting's listener while attached to the UI, so chunk changes
 * reach the callbacks below.
 */
open class BrushLayer(stateHandler: StateHandler, private val brushSettings: BrushSettings) : GlRenderLayer(stateHandler), Painting.Listener {

    companion object {
        /**
         * Shared by every BrushLayer instance, so each call to onSetup() overwrites the mapping for all
         * of them.
         */
        private val permanentCache = Transformation.permanent()

        /**
         * Drawing budget for one frame: onDraw resets chunkBudget to this value at the start of
         * each frame, and pixelsDrawn grows by how much of it was used.
         */
        private var maxChunkSize = 5000
    }

    private lateinit var relativeImageContext : RelativeContext
    private lateinit var relativeBufferContext : RelativeContext

    private lateinit var shapeDrawProgram: ShapeDrawProgram

    private lateinit var sourceTexture : MaskTexture

    private lateinit var frameBufferTexture : BufferTexture

    private lateinit var chunkBufferTexture : BufferTexture

    private lateinit var imageShape : GlRect
    private lateinit var stageShape : GlRect

    private lateinit var glDrawScissor: GlScissor
    private lateinit var glDisplayScissor: GlScissor

    private lateinit var paintChunkDrawer: PaintChunkDrawer


    /**
     * Value returned by PaintChunkDrawer.draw for the chunk at chunkIndex. Zero means
     * chunkBufferTexture has no partial chunk yet; any other value means a partly drawn chunk must
     * be resumed and overlaid.
     */
    private var chunkProgress = 0f
    /**
     * Index of the next chunk to draw. It moves forward only after a chunk that is not the last
     * one fits the budget and has been merged into frameBufferTexture.
     */
    private var chunkIndex = 0
    private var pixelsDrawn = 0
    private var initialized = false
    private var toastShown = false
    private var isPainting = false
    private var lastChunkIndex : Int = 0

    private var paddedWidth = 0

    /**
     * Kept as a one-element array so that draw() can lower the value that onDraw reads back after
     * each call.
     */
    private val chunkBudget = intArrayOf(maxChunkSize)


    private val transformSettings: TransformSettings by lazy {
        this.stateHandler.getStateModel(TransformSettings::class.java)
    }

    private fun canPaint(): Boolean {
        return true
    }

    private var needsFullRedraw = true

    private val touchPoint = floatArrayOf(0f, 0f)

    /**
     * Layer rectangle filled by setLayerRect. While it is empty, onSetup returns false.
     */
    private val bounds = RectUtils.create(0,0,0,0)

    /**
     * The chunk count is read under the list lock, matching the locking used in onDraw and
     * onPaintingUpdated.
     */
    init {
        painting.paintChunks.lock()
        lastChunkIndex = painting.paintChunks.size() - 1
        painting.paintChunks.unlock()
    }

    override fun onSetup(): Boolean {
        // Setup cannot size its buffers until setLayerRect has given non-empty bounds.
        if(bounds.isEmpty) return false
        needsFullRedraw = true
        chunkIndex = 0

        glDrawScissor = GlScissor()
        glDisplayScissor = GlScissor()
        shapeDrawProgram = ShapeDrawProgram()
        sourceTexture = MaskTexture()
        sourceTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)

        paddedWidth = (bounds.width() - bounds.width()).let { w -> w + (8 - w % 8) % 8 }

        // Limit the buffers to the maximum texture size:
        val ratio =  bounds.width() / bounds.height().toFloat();
        var xRes = bounds.width()
        var yRes = bounds.height()

        if(xRes > GlTexture.maxTextureSize) {
            xRes = GlTexture.maxTextureSize.coerceAtMost(4096);
            yRes = (xRes / ratio).roundToInt()
        }

        if(yRes > GlTexture.maxTextureSize) {
            yRes = GlTexture.maxTextureSize.coerceAtMost(4096);
            xRes = (yRes * ratio).roundToInt()
        }

        // Scale the bounds to the buffer size
        val tmp = MultiRect.obtainFromRect(bounds)
        // The bounds are scaled by the width factor, 4096 / 6000 ≈ 0.68 in the example above, so
        // that relativeBufferContext maps chunk points into buffer pixels.
        tmp.scaleBy(xRes / bounds.width().toFloat())
        val scaledRect = tmp.getRoundOutRect()
        tmp.recycle()

        relativeBufferContext = RelativeContext(scaledRect)
        frameBufferTexture = BufferTexture().apply { setSize(xRes, yRes); setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE) }
        chunkBufferTexture = BufferTexture().apply { setSize(xRes, yRes); setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE) }

        // Calculate texture and mesh coordinates
        val texXScale = (bounds.width() + paddedWidth) / bounds.width().toFloat()

        val texRect = floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)

        val tmpMesh = floatArrayOf(
                0f, 0f, // LT
                0f, 1f, // LB
                texXScale, 0f, // RT
                texXScale, 1f  // RB
        )

        // The unit texture rectangle has a flipped y axis, and the mesh's right edge is stretched
        // by texXScale; the resulting mapping is passed to every draw call.
        permanentCache.setPolyToPoly(tmpMesh, texRect)
        paintChunkDrawer = PaintChunkDrawer()
        paintChunkDrawer.setup()
        imageShape = GlRect()
        stageShape = GlRect()
        initialized = true
        return true
    }

    override fun bindShowState(showState: EditorShowState) {
        super.bindShowState(showState)
    }

    override fun onDraw(requested: RenderRequest) {
        glDrawScissor.enable()

        val chunks = painting.paintChunks.lock()
        var cancelRendering = false
        try {
            // Set by setup, by chunk removal or reset, or by a shrinking chunk list. Drawing then
            // restarts with progress cleared.
            if (needsFullRedraw) {
                chunkProgress = 0f
                frameBufferTexture.apply {
                    try {
                        bind(true, 0)
                        chunkIndex = chunkIndex.coerceAtMost(
                                chunks.size() - 1
                        )
                        while (chunkIndex > 0) {
                            --chunkIndex
                        }
                        chunkIndex = chunkIndex.coerceAtLeast(0)
                        needsFullRedraw = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        unbind()
                    }
                }
            }

            // Draw chunks until the per-frame budget is used up
            chunkBudget[0] = maxChunkSize
            while (chunkIndex < chunks.size()) {
                val paintChunk = chunks[chunkIndex]
                paintChunkDrawer.bind(
                        paintChunk,
                        relativeBufferContext
                )

                // The first argument is true only when the chunk is starting fresh, not when a
                // partly drawn chunk is being resumed.
                chunkBufferTexture.bind(chunkProgress == 0f, 0)

                chunkProgress = paintChunkDrawer.draw(
                        permanentCache,
                        chunkProgress,
                        chunkBudget
                )

                // The loop stops when the budget has run out or when the current chunk is the last
                // one. The last chunk stays in chunkBufferTexture with its progress kept, so later
                // frames can continue it.
                if (chunkBudget[0] < 0 || chunkIndex >= chunks.size() - 1) {
                    pixelsDrawn += maxChunkSize - chunkBudget[0]
                    chunkBufferTexture.unbind()
                    if (chunkBudget[0] < 0) {
                        cancelRendering = true
                    }
                    break
                }

                // A finished chunk that is not the last is composited from chunkBufferTexture into
                // frameBufferTexture, and the next chunk starts at zero progress.
                chunkProgress = 0f
                chunkIndex++
                pixelsDrawn += maxChunkSize - chunkBudget[0];
                chunkBufferTexture.unbind()
                frameBufferTexture.apply {
                    try {
                        bind(false, 0)
                        stageShape.enable(
                                paintChunkDrawer.textureProgram(
                                        chunkBufferTexture
                                )
                        )
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                        stageShape.disable()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        unbind()
                    }
                }
            }
            // The on-screen quad covers the layer bounds, widened by paddedWidth and mapped
            // through the request's transformation.
            val tmpMesh: MultiRect = MultiRect.obtainFromRect(bounds)
            tmpMesh.setRight(tmpMesh.getRight() + paddedWidth)
            requested.transformation.mapRect(tmpMesh)
            imageShape.setShape(tmpMesh, requested.region)
            tmpMesh.recycle()
            // The display scissor is limited to the crop rectangle, so strokes appear only inside
            // the cropped image.
            val scaledRect = transformSettings.getCropRectWithMatrix(MultiRect.obtainEmpty(), requested.transformation)

            glDisplayScissor.set(scaledRect, requested.region)
            scaledRect.recycle()

            glDisplayScissor.enable()
            paintChunkDrawer.enableBlending()
            imageShape.enable(shapeDrawProgram)
            shapeDrawProgram.setUniformImage(frameBufferTexture)
            imageShape.draw()
            imageShape.disable()
            // A partly drawn chunk is not yet in frameBufferTexture, so it is drawn as a second
            // pass on top.
            if (chunkProgress != 0f) {
                imageShape.enable(paintChunkDrawer.textureProgram(chunkBufferTexture))
                imageShape.draw()
                imageShape.disable()
            }
            GLES20.glDisable(GLES20.GL_BLEND)
            glDisplayScissor.disable()
        } finally {
            chunks.unlock()
        }

        // When the budget ran out, this frame is cancelled and another is requested, so the
        // remaining chunks are drawn over the following frames.
        if (cancelRendering) {
            cancelRender()
            requestUpdate()
        }
        glDisplayScissor.disable()
    }

    protected val painting: Painting
        get() {
            return brushSettings.painting
        }

    open fun checkPaintingUpdate() {
        if (painting.consumeChanges()) {
            onPaintingUpdated(painting)
        }
    }

    open fun redraw() {
        requestUpdate()
    }

    override fun onPaintingUpdated(painting: Painting) {
        val paintChunks = painting.paintChunks
        paintChunks.lock()
        val size = try {
            paintChunks.size()
        } finally {
            paintChunks.unlock()
        }
        // If the list shrank to or below the current index, for example size 3 with chunkIndex 5,
        // the buffer can no longer be extended and is rebuilt.
        if (size <= chunkIndex) {
            needsFullRedraw = true
        }

        requestUpdate()
    }

    /**
     * The frame buffer already holds the removed chunk's strokes, so it has to be rebuilt.
     */
    override fun onChunkRemoved(painting: Painting, removedChunk: PaintChunk) {
        needsFullRedraw = true
        requestUpdate()
    }

    /**
     * Appended chunks only extend the list, so the incremental loop in onDraw picks them up
     * without a full redraw.
     */
    override fun onChunkAdded(painting: Painting, newChunk: PaintChunk) {
        requestUpdate()
    }

    /**
     * Any two instances of the same class compare equal, whatever their settings.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && this.javaClass == other.javaClass
    }

    override fun onPaintingReset(painting: Painting) {
        // Every chunk is gone, so the composited frame buffer is drawn anew.
        needsFullRedraw = true
        requestUpdate()
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // The listener is added only after the base class has attached the layer, and it is
        // removed before the base class detaches it.
        painting.addListener(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        painting.removeListener(this)
        super.onDetachedFromUI(stateHandler)
    }

    override fun isSelectable(): Boolean {
        return false
    }

    override fun setLayerRect(rect: Rect) {
        // The image context converts touch positions into points relative to this rectangle.
        relativeImageContext = RelativeContext(rect)
        bounds.set(rect)
        requestUpdate()
    }

    override fun onTouchDown(event: TouchEvent) {
        // Events are ignored unless brushSettings.isInEditMode holds.
        if (!brushSettings.isInEditMode) {
            return
        }

        // A checkpoint event begins a new stroke. toastShown limits the refusal message to once,
        // until a stroke is allowed again.
        if (event.isCheckpoint()) {
            if (!canPaint()) {
                if (!toastShown) {
                    Toast.makeText(
                        AppContext.get(),
                        R.string.brush_painting_not_allowed,
                        Toast.LENGTH_SHORT
                    ).show()
                    toastShown = true
                }
                return
            } else {
                toastShown = false
            }

            // Pending changes are consumed before the new chunk starts, so checkPaintingUpdate
            // will not report them later.
            painting.consumeChanges()
            painting.startChunk(
                brushSettings.createBrush()
            )
            isPainting = true
        }

        if (!toastShown && isPainting) {
            val touch: FloatArray = event.getPosition(touchPoint)
            // relativeImageContext is set in setLayerRect(). A touch before that throws
            // UninitializedPropertyAccessException.
            val relative: FloatArray = relativeImageContext.toRelativePosition(touch)
            painting.addPoint(relative)

            // When getAction() returns 1, the stroke is closed. If finishChunk reports success,
            // the layer is redrawn, and no more points are added until the next checkpoint.
            if (event.getAction() == 1) {
                if (painting.finishChunk()) {
                    redraw()
                }
                isPainting = false
            }

            requestUpdate()
        }
    }
}
