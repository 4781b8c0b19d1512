/*
 * Composites a watermark bitmap over each render request's source texture. doOperation measures
 * the crop rect in the request's space. When an update was requested or the crop size moved by
 * MIN_DISTANCE, it runs WatermarkRenderer to scale the bitmap and load it into watermarkTexture,
 * through start() for previews and inline otherwise. Until that task sets ready, the source is
 * returned unchanged and the operation flags itself incomplete. After that, the watermark is
 * placed by alignment and inset and drawn over the source into a frame buffer, while the volatile
 * flags are shared between render thread and task and glSetup clears them.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.RectF
import app.state.ZoomSetting
import geometry.MultiRect
import geometry.Pool
import geometry.Size2
import ly.img.android.opengl.egl.GlThread
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings.Alignment
import ly.img.android.pesdk.utils.ThreadUtils
import vd.Edge
import render.RenderRequest
import render.RequestBuilder
import texture.GlFrameBufferTexture
import texture.GlImageTexture
import texture.GlTexture
import kotlin.math.roundToInt

class RoxWatermarkOperation : RoxGlOperation() {

  /**
   * Set by requestUpdate and cleared when doOperation starts a render; distinct from the
   * needsUpdate(rect) method of the same name.
   */
  @Volatile
  private var needsUpdate = false
  /**
   * True only after WatermarkRenderer produced a bitmap; while false, nothing is drawn and the
   * result is flagged incomplete.
   */
  @Volatile
  private var ready = false
  /**
   * True while a render task is pending, so doOperation starts no second one; the task clears it
   * when it finishes.
   */
  @Volatile
  private var positioned = false
  /**
   * Full size of the watermark bitmap, cached by the renderer and preferred over the scaled
   * texture size for the aspect.
   */
  private var watermarkSize: Size2? = null


  private val watermarkSettingsState: Lazy<WatermarkSettings> = lazy(WatermarkStateProvider(this))
  private val watermarkSettings: WatermarkSettings by watermarkSettingsState
  private val transformSettingsState: Lazy<TransformSettings> = lazy(TransformStateProvider(this))
  private val transformSettings: TransformSettings by transformSettingsState


  private val shapeDrawProgram: ZoomSetting by SetupInit(ShapeDrawProgramFactory)
  private val watermarkTexture: GlImageTexture by SetupInit(LinearTextureProvider(GlImageTexture))
  private val watermarkRect: GlRect by SetupInit(RectFactory)
  private val frameBufferTexture: GlFrameBufferTexture by SetupInit(FrameBufferTextureFactory)

  /**
   * Crop size at the last render start; -1 means none yet, which forces a render.
   */
  private var lastWidth = -1F
  private var lastHeight = -1F

  private val renderTask: ThreadUtils.NamedTask = WatermarkRenderer()

  // True when no size is known yet or the image size changed by at least MIN_DISTANCE.
  private fun needsUpdate(rect: MultiRect): Boolean =
      lastWidth == -1F || lastHeight == -1F ||
          Math.abs(rect.width - lastWidth) >= MIN_DISTANCE ||
          Math.abs(rect.height - lastHeight) >= MIN_DISTANCE


  /**
   * Example: a 1000×600 crop with inset 0.05 and size 0.2 gives padding 30 and radius 120; for
   * TOP_RIGHT the anchor is (right − 30, top + 30), while CENTER passes a null edge with the crop
   * centre.
   */
  private fun calculateWatermarkRect(b: MultiRect): MultiRect {
    val diagonalHalf = Math.min(b.width, b.height)
    val padding = diagonalHalf * watermarkSettings.inset
    val radius = watermarkSettings.size.toDouble() * diagonalHalf


    // Falls back to the texture's dimensions when the bitmap size hasn't been cached yet.
    val rect = MultiRect.obtainFitted(
        watermarkSize?.width?.toDouble() ?: watermarkTexture.width.toDouble(),
        watermarkSize?.height?.toDouble() ?: watermarkTexture.height.toDouble(),
        radius,
        radius)

    val position = watermarkSettings.alignment

    val edge: Edge?
    val left: Float
    val top: Float
    when (position) {
      Alignment.CENTER -> {
        edge = null
        left = b.centerX()
        top = b.centerY()
      }
      Alignment.TOP_LEFT -> {
        edge = Edge.TOP_LEFT
        left = b.left + padding
        top = b.top + padding
      }
      Alignment.TOP_RIGHT -> {
        edge = Edge.TOP_RIGHT
        left = b.right - padding
        top = b.top + padding
      }
      Alignment.BOTTOM_LEFT -> {
        edge = Edge.BOTTOM_LEFT
        left = b.left + padding
        top = b.bottom - padding
      }
      Alignment.BOTTOM_RIGHT -> {
        edge = Edge.BOTTOM_RIGHT
        left = b.right - padding
        top = b.bottom - padding
      }
    }
    rect.setEdgeOffset(edge, left, top)
    return rect
  }

  /**
   * Forces a re-render on the next doOperation even if the crop size is unchanged, unless a task
   * is still pending.
   */
  fun requestUpdate() {
    needsUpdate = true
    flagAsDirty()
  }


  /**
   * Until a new render finishes, doOperation returns the source unchanged.
   */
  fun reset() {
    watermarkSize = null
    ready = false
    requestUpdate()
  }

  fun invalidate() {
    flagAsDirty()
  }

  override fun doOperation(requested: RenderRequest): GlTexture {
    val pool = Pool.obtain()
    val holder = RequestBuilder.obtain(requested)
    var lastTexture = requestSourceAsTexture(holder)
    holder.recycle()

    // Without a watermark image the source texture is returned untouched.
    if (watermarkSettings.image != null) {
      val spaceRect = requested.transformation
      val b = transformSettings.getCropRectWithMatrix(MultiRect.obtainEmpty(), spaceRect)
      pool.recyclables().add(b)
      // Registered with the pool so it is recycled at the end of the method.
      pool.register(b)
      val rectWidth = b.width
      val rectHeight = b.height

      // Example with MIN_DISTANCE 128: a crop growing from 1000 to 1100 wide triggers nothing,
      // growing to 1128 does.
      if (!positioned && (needsUpdate || needsUpdate(b))) {
        positioned = true
        needsUpdate = false
        // Stored before the task runs because WatermarkRenderer sizes the bitmap from these
        // fields.
        lastWidth = rectWidth
        lastHeight = rectHeight

        // run() executes the task on this thread; for previews start() is used instead, and off a
        // GlThread the renderer queues the bitmap.
        if (requested.isPreview) {
          renderTask.start()
        } else {
          renderTask.run()
        }
      }

      if (!ready) {
        flagAsIncomplete()
      } else {
        val visibleRect = requested.region

        val watermarkRect = calculateWatermarkRect(b)

        pool.recyclables().add(watermarkRect)
        pool.register(watermarkRect)
        // A watermark outside the visible region is skipped and the source passes through.
        if (RectF.intersects(visibleRect, watermarkRect)) {
          this.watermarkRect.setShape(watermarkRect, region = visibleRect)
          frameBufferTexture.setSourceTexture(lastTexture)

          val frameBuffer = frameBufferTexture
          try {
            frameBuffer.bind(false, 0)
            val rect = this.watermarkRect
            val program = shapeDrawProgram
            // The image first, then the watermark over it.
            program.begin()
            program.setUniformImage(lastTexture)
            program.end()
            rect.enable(program)
            program.setUniformImage(watermarkTexture)
            rect.draw()
            rect.disable()
          } catch (e: Exception) {
            e.printStackTrace()
          } finally {
            frameBuffer.unbind()
          }
          // Only reached when the shapes overlap, so the composited frame buffer is returned
          // instead of the source.
          lastTexture = frameBufferTexture
        }
      }
    }

    pool.recycle()
    return lastTexture
  }

  override val estimatedMemoryConsumptionFactor = 1.5f

  /**
   * A fresh GL setup drops all watermark state, so the first doOperation re-renders the bitmap.
   */
  override fun glSetup(): Boolean {
    ready = false
    positioned = false
    lastWidth = -1F
    lastHeight = -1F
    watermarkSize = null
    return true
  }


  companion object {
    @JvmField
    var MIN_DISTANCE: Long = 128
  }

  inner class WatermarkRenderer : ThreadUtils.NamedTask("WatermarkRenderer${System.identityHashCode(this@RoxWatermarkOperation)}") {
    override fun run() {
      watermarkSettings.image?.let { bitmap ->
        val aspectRatio = (watermarkSize?.aspect ?: bitmap.size.also {
          watermarkSize = it
        }.aspect).toFloat()
        // Example: size 0.2 on a 1000×600 crop gives 120; aspect 2 yields 120×60, aspect 0.5
        // yields 60×120.
        val mainSize = watermarkSettings.size * Math.min(lastWidth
            , lastHeight)
        val height: Float
        val width: Float
        if (aspectRatio > 1) {
          height = mainSize / aspectRatio
          width = mainSize
        } else {
          height = mainSize
          width = mainSize * aspectRatio
        }
        val bmp = bitmap.getBitmap(width.roundToInt(), height.roundToInt(), true)
        if (bmp != null) {
          if (Thread.currentThread() is GlThread) {
            watermarkTexture.setBitmapOnGlThread(bmp)
          } else {
            watermarkTexture.queueBitmap(bmp)
          }
          // Set only when a bitmap was produced; a null result leaves the operation incomplete.
          ready = true
          flagAsDirty()
        }
      }
      // Cleared whether or not a bitmap was made, so doOperation may start another render.
      positioned = false
    }
  }
}
