/*
 * Renders a CanvasDecoderDrawable subclass into bitmaps so that it can serve as an image decoder.
 * The drawable is created by reflection in drawInstance and recreated after invalidate. Its lazily
 * computed size drives decodeSize. Every getBitmap overload converts its request into an optional
 * crop rectangle plus a sample factor, then goes through drawAsBitmap, which makes a new ARGB_8888
 * bitmap and has the drawable paint onto it.
 */
package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.Log
import cache.CacheQuality
import core.AppContext
import geometry.MultiRect
import geometry.Size2
import java.lang.ref.WeakReference
import kotlin.concurrent.thread
import kotlin.math.ceil
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.ResettableValue
import ly.img.android.pesdk.utils.StackTraceUtils
import ly.img.android.pesdk.utils.ThreadUtils

open class CanvasDecoder(
  context: Context,
  private var drawClass: Class<out CanvasDecoderDrawable>
) : Decoder() {

  companion object {
    private val density = AppContext.getAppResource().displayMetrics.density
    private val maxCacheSize = ceil((16384 * density).toDouble() * density).toInt()
  }

  private val contextValue = WeakReference(context)
  /**
   * Fallback used when reflection cannot build drawClass, so callers still get a visible 1024x1024
   * image instead of a null drawable.
   */
  private val brokenDrawable = object : CanvasDecoderDrawable(context) {
    override fun calculateSize() = Size2(1024, 1024)
    override fun draw(canvas: Canvas) {
      val paint = TextPaint()
      paint.color = Color.BLACK
      paint.textSize = 100f
      paint.textAlign = Paint.Align.CENTER
      canvas.drawRect(0f, 0f, 1024f, 1024f, paint)
      paint.color = Color.WHITE
      val metrics = paint.fontMetrics
      val height = metrics.bottom - metrics.top
      // The first baseline sits 1.5 line heights above the centre, so the three lines stack around
      // y = 512; with a line height of 100 they land at 362, 462 and 562.
      var startHeightPos = 512 - height * 1.5f
      canvas.drawText("Can't create Class", 512f, startHeightPos, paint)
      startHeightPos += height
      canvas.drawText("this could be a", 512f, startHeightPos, paint)
      startHeightPos += height
      canvas.drawText("Proguard/R8 Issue", 512f, startHeightPos, paint)
    }
  }

  /**
   * Tries a constructor taking a single Context first, then a no-argument constructor; any other
   * failure yields brokenDrawable.
   */
  internal val drawInstance: ResettableValue<CanvasDecoderDrawable> = ResettableValue(
      creator = {
        try {
          // The context is held weakly, so this may be null, and the constructor then receives
          // null.
          val context: Context? = contextValue.get()
          val constructor = drawClass.getConstructor(Context::class.java)
          return@ResettableValue constructor.newInstance(context)
        } catch (e: NoSuchMethodException) {
          try {
            return@ResettableValue drawClass.newInstance()
          } catch (e: InstantiationException) {
            Log.e("FATAL EXCEPTION", "\n" + """
                    Can't create new ${drawClass.name}(context),
                    because you need a constructor with the context parameter only OR without any parameter.
                    If you have this constructor this could be a proguard issue.
                 """.trimIndent(), e)
            return@ResettableValue brokenDrawable
          }
        } catch (e: Exception) {
          Log.e("FATAL EXCEPTION", "Can't create CanvasDecoder.Drawable instance, because", e)
          return@ResettableValue brokenDrawable
        }
      })

  override fun decodeSize(): Size2 {
    // Off the main thread the size is read directly. On the main thread it is computed on a worker
    // thread while this thread blocks for the result, and any exception yields Size2.ZERO.
    if (ThreadUtils.isMainThread()) {
      Log.e("CanvasDrawable", "DecodeSize in mainThread not allowed\n${StackTraceUtils.currentStackTrace()}")
      try {
        val mainJob = ThreadUtils.SyncJob<Size2>()
        mainJob.lock()
        thread {
          mainJob.setResult(drawInstance.value?.size ?: Size2.ZERO)
        }
        return mainJob.awaitResult() as Size2
      } catch (e: Exception) {
        e.printStackTrace()
      }
      return Size2.ZERO
    } else {
      return drawInstance.value?.size ?: Size2.ZERO
    }
  }

  private fun drawAsBitmap(crop: MultiRect?, sampleSize: Float): Bitmap {
    var drawOffset: Canvas
    val cropSize: Bitmap

    if (crop != null) {
      // Bitmap dimensions are the crop divided by sampleSize and rounded, but never below 1 pixel;
      // a 300x200 crop at sampleSize 2 gives a 150x100 bitmap.
      cropSize = Bitmap.createBitmap((crop.width() / sampleSize).roundToInt().coerceAtLeast(1), (crop.height() / sampleSize).roundToInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
      drawOffset = Canvas(cropSize)
      // The translation is set before the scale, so the crop offset is applied after the drawing
      // has been scaled.
      drawOffset.translate(-crop.left, -crop.top)
    } else {
      cropSize = Bitmap.createBitmap((size.width / sampleSize).roundToInt().coerceAtLeast(1), (size.height / sampleSize).roundToInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
      drawOffset = Canvas(cropSize)
    }

    // The save and restore pair, with restore in finally, brings the matrix back even if the
    // drawable's draw throws.
    drawOffset.save()

    val downSample = 1 / sampleSize
    try {
      drawOffset.scale(downSample, downSample)
      drawInstance.value?.draw(drawOffset)
    } finally {
      drawOffset.restore()
    }

    // Detaches the canvas from the bitmap before the bitmap is handed to the caller.
    drawOffset.setBitmap(null)

    return cropSize
  }

  protected fun calculateImageSlice(bounds: RectF, region: RectF): MultiRect {
    // Moves the region into bounds-relative coordinates, then multiplies it by the same factor
    // that getBitmap(bounds, region) passes as the sample.
    val sizeFactor = calculateExactSample(bounds.width(), bounds.height(), true)
    val imageRect = MultiRect.obtainFromRectF(region)
    imageRect.offset(-bounds.left, -bounds.top)
    imageRect.scaleBy(sizeFactor)

    return imageRect
  }

  override fun getBitmap(width: Int, height: Int, forceExactSize: Boolean, cacheQuality: CacheQuality?): Bitmap? {
    return drawAsBitmap(null, calculateExactSample(width, height, true))
  }

  override fun getBitmap(bounds: RectF, region: RectF): Bitmap? {
    val imageSlice = calculateImageSlice(bounds, region)
    val bitmap = drawAsBitmap(imageSlice, calculateExactSample(bounds.width(), bounds.height(), true))
    // The slice is recycled once drawing is finished; the caller only owns the returned bitmap.
    imageSlice.recycle()

    return bitmap
  }

  override fun getBitmap(slice: MultiRect, sampleSize: Int): Bitmap? {
    return drawAsBitmap(slice, sampleSize.toFloat())
  }

  override fun getDrawable(): Drawable {
    // Always returns a placeholder bitmap drawable rather than a rendering of drawClass.
    Log.w("IMGLY", "getDrawable is not implemented for CanvasDecoder.")
    return BitmapDrawable(AppContext.getAppResource(), BitmapUtils.getPlaceholderBitmap())
  }

  override val isVector: Boolean
    get() = true

  open fun invalidate() {
    // Discards the drawable instance, so its lazy size is calculated again on the next access.
    drawInstance.reset()
    invalidateSize()
  }

}
