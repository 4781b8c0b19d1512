package app.editor.brush

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.opengl.GLES20
import app.fonts.FrameAsset
import app.state.ZoomSetting
import frame.FrameLayout
import frame.TileMode
import geometry.MultiRect
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.layer.base.GlRenderLayer
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.RenderRequest
import texture.GlTextureBitmap
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The frame around the crop: draws the frame of [FrameSettings] (its pieces, or its image) into
 * the image with GL, so that the preview and the export show it.
 */
class FrameLayer(stateHandler: StateHandler, private val settings: FrameSettings) : GlRenderLayer(stateHandler) {

  private val program by SetupInit { ZoomSetting() }
  private val shape by SetupInit { GlRect() }
  private val frameTexture by SetupInit { GlTextureBitmap(1, 1) }

  // What the texture shows: the frame, its scale and opacity, at the size of the crop.
  private var drawnFrame: FrameAsset? = null
  private var drawnScale = 0f
  private var drawnOpacity = 0f
  private var drawnWidth = 0
  private var drawnHeight = 0

  override fun onSetup(): Boolean {
    // the texture is new and shows nothing yet
    drawnFrame = null
    return true
  }

  override fun isSelectable(): Boolean = false

  override fun setLayerRect(layerArea: Rect) {}

  override fun onDraw(currentEvent: RenderRequest) {
    val frame = settings.getFrameConfig()
    if (frame.hasNoSource()) {
      return
    }
    val cropRect = showState.mapCropRect(currentEvent.transformation, MultiRect.obtainFromDefaultPool())
    val width = cropRect.width().roundToInt()
    val height = cropRect.height().roundToInt()
    if (width > 0 && height > 0) {
      val scale = settings.frameScale
      val opacity = settings.frameOpacity
      if (frame !== drawnFrame || scale != drawnScale || opacity != drawnOpacity || width != drawnWidth || height != drawnHeight) {
        frameTexture.setSize(width, height)
        frameTexture.lockCanvas()?.let { canvas ->
          canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
          drawFrame(canvas, frame, width, height, scale, opacity)
          frameTexture.unlockCanvasAndPost()
        }
        drawnFrame = frame
        drawnScale = scale
        drawnOpacity = opacity
        drawnWidth = width
        drawnHeight = height
      }
      shape.setShape(cropRect, currentEvent.region)
      GLES20.glEnable(GLES20.GL_BLEND)
      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
      shape.enable(program)
      program.setUniformImage(frameTexture)
      shape.draw()
      shape.disable()
      GLES20.glDisable(GLES20.GL_BLEND)
    }
    cropRect.recycle()
  }

  companion object {
    /**
     * Draws [frame] over a [width] x [height] crop with [opacity]: its image stretched over the
     * crop, or its pieces along the edges, [scale] times the crop's shorter side thick.
     */
    @JvmStatic
    fun drawFrame(canvas: Canvas, frame: FrameAsset, width: Int, height: Int, scale: Float, opacity: Float) {
      val paint = Paint(Paint.FILTER_BITMAP_FLAG)
      paint.alpha = (opacity.coerceIn(0f, 1f) * 255).roundToInt()
      val adjustments = frame.adjustments
      if (adjustments == null) {
        frame.frameSource?.getBitmap(width, height, true)?.let {
          canvas.drawBitmap(it, null, Rect(0, 0, width, height), paint)
        }
        return
      }
      val thickness = scale * min(width, height)
      val w = width.toFloat()
      val h = height.toFloat()
      if (adjustments.layout == FrameLayout.HorizontalInside) {
        drawSide(canvas, adjustments.left, RectF(0f, 0f, thickness, h), true, paint)
        drawSide(canvas, adjustments.right, RectF(w - thickness, 0f, w, h), true, paint)
        drawSide(canvas, adjustments.top, RectF(thickness, 0f, w - thickness, thickness), false, paint)
        drawSide(canvas, adjustments.bottom, RectF(thickness, h - thickness, w - thickness, h), false, paint)
      } else {
        drawSide(canvas, adjustments.top, RectF(0f, 0f, w, thickness), false, paint)
        drawSide(canvas, adjustments.bottom, RectF(0f, h - thickness, w, h), false, paint)
        drawSide(canvas, adjustments.left, RectF(0f, thickness, thickness, h - thickness), true, paint)
        drawSide(canvas, adjustments.right, RectF(w - thickness, thickness, w, h - thickness), true, paint)
      }
    }

    /**
     * Draws one side into [rect]: its start and end pieces at the ends, as thick as the side and
     * in their own proportions, and the middle piece between them.
     */
    private fun drawSide(canvas: Canvas, side: frame.FrameLayer, rect: RectF, vertical: Boolean, paint: Paint) {
      val thickness = if (vertical) rect.width() else rect.height()
      val middle = RectF(rect)
      side.startSource?.bitmap?.let { piece ->
        val length = lengthOf(piece, thickness, vertical)
        if (vertical) {
          middle.top = rect.top + length
          canvas.drawBitmap(piece, null, RectF(rect.left, rect.top, rect.right, middle.top), paint)
        } else {
          middle.left = rect.left + length
          canvas.drawBitmap(piece, null, RectF(rect.left, rect.top, middle.left, rect.bottom), paint)
        }
      }
      side.endSource?.bitmap?.let { piece ->
        val length = lengthOf(piece, thickness, vertical)
        if (vertical) {
          middle.bottom = rect.bottom - length
          canvas.drawBitmap(piece, null, RectF(rect.left, middle.bottom, rect.right, rect.bottom), paint)
        } else {
          middle.right = rect.right - length
          canvas.drawBitmap(piece, null, RectF(middle.right, rect.top, rect.right, rect.bottom), paint)
        }
      }
      val piece = side.midSource.bitmap ?: return
      if (middle.width() <= 0f || middle.height() <= 0f) {
        return
      }
      when (side.tileMode) {
        TileMode.Stretch -> canvas.drawBitmap(piece, null, middle, paint)
        TileMode.Repeat -> {
          // copies as thick as the side, one after the other from the side's start
          val pieceScale = thickness / (if (vertical) piece.width else piece.height)
          val shader = BitmapShader(piece, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
          shader.setLocalMatrix(Matrix().apply {
            setScale(pieceScale, pieceScale)
            postTranslate(middle.left, middle.top)
          })
          val tilePaint = Paint(paint)
          tilePaint.shader = shader
          canvas.drawRect(middle, tilePaint)
        }
      }
    }

    private fun lengthOf(piece: Bitmap, thickness: Float, vertical: Boolean): Float =
      if (vertical) thickness * piece.height / piece.width else thickness * piece.width / piece.height
  }
}
