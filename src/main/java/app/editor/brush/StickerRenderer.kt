/*
 * Renders an image sticker layer: it loads the sticker image into a GL texture sized to the
 * sticker's current pixel count, draws it with a sticker shader that applies an optional mask and
 * a color filter, and draws snapping guides and a corner frame on a Canvas while the layer is
 * selected. Loads are started by initResources, settings events, taps and preview frames, and run
 * in StickerBitmapTask, either on the calling thread or through start(). The loading, ready,
 * needsReload and lastLoadedKey fields coordinate these requests, so that requests made during a
 * load collapse into one and small size changes skip a reload. Touch gestures become snapped,
 * clamped positions that are written back to the layer settings. Pooled transforms and rects are
 * obtained per call and must be recycled.
 */
package app.editor.brush

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import render.RenderRequest
import app.defaults.SpriteGuideRenderer
import app.fonts.StickerAsset
import app.shader.StickerProgram
import app.state2.TextListener
import bitmap.MaskState
import bitmap.SafeBitmapRenderer
import geometry.MultiRect
import geometry.TransformMatrix
import geometry.Pool as TransformPool
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.roundToLong
import ly.img.android.opengl.canvas.LayerRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TouchEvent
import ly.img.android.pesdk.utils.TransformedVector
import overlay.CornerBracket
import overlay.CornerFrame
import geometry.Size2
import texture.GlTexture
import texture.GlTextureBitmap
import texture.GlTextureBitmap as GlTextureMasked
import texture.MaskTexture

/**
 * Receives settings events through onText only between onAttachedToUI, which registers it, and
 * onDetachedFromUI, which removes it.
 */
open class StickerRenderer(
  stateHandler: StateHandler,
  protected val settings: ImageStickerLayerSettings,
) : LayerRenderer(stateHandler, settings),
  TextListener {

  companion object {
    /**
     * Upper bound on the pixel count of a cached bitmap. Both loadBitmapCache and loadBitmap clamp
     * to it, and it also caps the minimum reload delta.
     */
    @JvmField
    var MAX_PIXELS: Long = 16384L
    /**
     * Read only when a renderer is constructed, like the thresholds below, so changing it later
     * affects only renderers created afterwards.
     */
    @JvmField
    var MAX_ZOOM = 10f
    private var MIN_MOVE_THRESHOLD = 0.05f
    private var MIN_SCALE_THRESHOLD = 0.05f
    private var MIN_ROTATE_THRESHOLD = 0.05f
    private var MIN_SCALE_STEP = 0.05f
    private var DEFAULT_ENABLE_FILTER = true
    private var DEFAULT_ENABLE_MASK = true
    /**
     * Base edge length that computeScale uses, through getBitmapCacheSize, when it shrinks the
     * mask bitmap.
     */
    private val MAX_CACHE_SIZE = 256

    /**
     * RGBA floats with full alpha, passed to setOutsideLineColor in drawSprite.
     */
    private val BACKGROUND_COLOR = floatArrayOf(
      0.09411764705882353f,
      0.09411764705882353f,
      0.09411764705882353f,
      1.0f,
    )

    /**
     * Rotation snap values used when the user rotates the sticker.
     *
     * You can switch to the coarser rotation by setting ROTATION_STEPS to ROTATION_STEPS_COARSE
     */
    @JvmField
    var ROTATION_STEPS_COARSE = floatArrayOf(0f, 90f, 180f, 270f, 360f)
    @JvmField
    var ROTATION_STEPS_FINE = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

    /**
     * The array reference is handed to SpriteGuideRenderer in init, so reassigning it changes only
     * renderers created afterwards.
     */
    @JvmField
    var ROTATION_STEPS = ROTATION_STEPS_FINE

    /**
     * computeScale divides the shorter image side by this value.
     */
    fun getBitmapCacheSize(): Int {
      return MAX_CACHE_SIZE
    }
  }

  /**
   * Used as the name of StickerBitmapTask; the identity hash tells instances apart.
   */
  protected open val tag: String = "StickerRenderer${System.identityHashCode(this)}"

  /**
   * Set by setSpriteSize from the image source size on each load, and 0 before the first load;
   * obtainSpriteBounds treats 0 as 1.
   */
  protected open var spriteWidth = 0
  protected open var spriteHeight = 0
  /**
   * True from the start of a load in loadBitmapCache until finishLoad. While it is set, non-forced
   * loads are refused and requestBitmapCache only sets needsReload.
   */
  protected var loading = false
  /**
   * Whether the current gesture began on a CornerBracket of the overlay; if so, the gesture pivots
   * around the sprite centre saved in touchOffsetX/Y.
   */
  protected var picked = false
  /**
   * Set by loadBitmap to whether the bitmap reached the texture. drawSprite and syncSpriteBounds
   * do nothing while it is false, and a false value also lets loadBitmapCache skip the delta
   * check.
   */
  protected var ready = false
  /**
   * Replaced in initResources by a 1x1 GlTextureBitmap; loadBitmapCache refuses to run until that
   * has happened.
   */
  protected open lateinit var texture: GlTexture
  protected lateinit var layerRect: LayerRect
  protected lateinit var stickerProgram: StickerProgram
  private lateinit var maskTexture: MaskTexture
  /**
   * When true, the next loadBitmap also builds a reduced mask bitmap for maskLoader. It is cleared
   * only once such a bitmap was obtained, so a failed attempt is retried on the next load.
   */
  private var skipMask = false

  /**
   * Written on the loading side and read by updateRunnable on the main thread, hence volatile.
   */
  @Volatile
  protected var needsReload = false
  /**
   * Sprite centre at the start of a picked gesture; it is reapplied as the fixed centre on every
   * move event.
   */
  protected var touchOffsetX = 0f
  protected var touchOffsetY = 0f
  /**
   * Pixel count of the last started load. -1 forces the next load whatever the delta.
   */
  private var lastLoadedKey = -1L
  /**
   * Pixel count that the bitmap task should produce; loadBitmap reads it and clamps it again to
   * MAX_PIXELS.
   */
  protected var loadKey = -1L
  /**
   * For a raster source, the source's own pixel count, so no load asks for more pixels than the
   * image has. It stays unlimited before the first load and for vector sources.
   */
  protected var pixelLimit = Long.MAX_VALUE

  /**
   * Copied in setBounds. A zero width makes syncSpriteBounds a no-op, and an empty rect makes
   * computeBitmapPixels return 0, which blocks loading.
   */
  protected val bounds = Rect()
  /**
   * spriteState holds the sprite at gesture start. scratchState is rebuilt from it on each move,
   * so the gesture difference is applied to the start state rather than accumulated.
   */
  protected val spriteState = TransformedVector()
  protected val scratchState = TransformedVector()
  /**
   * Positioned by updateSpriteBounds before it is drawn and before onTransform hit-tests it.
   */
  protected val overlay = CornerFrame()
  private val maskLoader = SafeBitmapRenderer()
  protected open val bitmapTask: ThreadUtils.NamedTask = StickerBitmapTask()
  protected val stickerPainter: SpriteGuideRenderer

  private val paint: Paint


  /**
   * Posted to the main thread after every load. It re-syncs the initial position and starts the
   * single reload that requests collapsed into while a load was running.
   */
  protected val updateRunnable: ThreadUtils.RunnableTask = object : ThreadUtils.RunnableTask() {

    override fun run() {
      this@StickerRenderer.syncSpriteBounds()
      if (this@StickerRenderer.needsReload) {
        this@StickerRenderer.needsReload = false
        this@StickerRenderer.requestBitmapCache()
      }
    }
  }

  private val loadRunnable: ThreadUtils.RunnableTask = object : ThreadUtils.RunnableTask() {

    override fun run() {
      // Returns false without loading when the pixel count changed less than the reload delta, so
      // repeated preview frames settle after a load.
      this@StickerRenderer.loadBitmapCacheAsync()
      // While not ready, the runnable posts itself again and requests another
      // frame.
      if (!this@StickerRenderer.ready) {
        ThreadUtils.post(this)
        this@StickerRenderer.requestRender()
      }
    }
  }


  init {
    // Captures the companion thresholds, flags and ROTATION_STEPS as they are at construction
    // time.
    stickerPainter = SpriteGuideRenderer(
      MAX_ZOOM,
      MIN_SCALE_THRESHOLD,
      MIN_MOVE_THRESHOLD,
      MIN_ROTATE_THRESHOLD,
      MIN_SCALE_STEP,
      DEFAULT_ENABLE_MASK,
      DEFAULT_ENABLE_FILTER,
      ROTATION_STEPS,
      stateHandler
    )

    paint = Paint()

    // On success, the mask bitmap goes to maskTexture and the mask state becomes YES; otherwise
    // the state becomes NO. The loader is released either way. maskTexture is created in
    // initResources, so results must arrive after that.
    maskLoader.listener = { bitmap, remove ->
      settings.maskState = (if (remove) {
        maskTexture.postBitmap(bitmap)
        MaskState.YES
      } else {
        MaskState.NO
      })
      maskLoader.release()
    }
    this.setDrawsUi(true)
    this.paint.setAlpha(255)
    this.paint.setFilterBitmap(true)
    this.paint.setAntiAlias(true)
    // Deferred to the main thread; it takes effect only once bounds are set and the first load has
    // made the renderer ready.
    ThreadUtils.runOnMainThread(object : ThreadUtils.RunnableTask() {
      override fun run() {
        syncSpriteBounds()
      }
    })
    settings.stickerAsset.stickerSource.invalidate()
    requestRender()
  }

  /**
   * Pixel count of the sprite box under the current transformation, rounded; a 200x150 box gives
   * 30000. Returns 0 for empty bounds, and loadBitmapCache treats 0 as "do not load".
   */
  private fun computeBitmapPixels(): Long {
    return if (bounds.width() <= 0 || bounds.height() <= 0) {
      0L
    } else {
      obtainSpriteBounds(currentTransformation()).let { box ->
        (box.width() * box.height()).roundToLong().also { box.recycle() }
      }
    }
  }

  /**
   * Non-forced load: refused while another load is running; otherwise bitmapTask.start() runs it.
   */
  protected open fun loadBitmapCacheAsync(size: Long = computeBitmapPixels()): Boolean {
    return loadBitmapCache(size, false)
  }

  /**
   * Forced load: runs bitmapTask on the calling thread even while another load is marked as
   * running.
   */
  protected open fun loadBitmapCacheSync(size: Long = computeBitmapPixels()): Boolean {
    return loadBitmapCache(size, true)
  }

  /**
   * Resets the load state so the first load bypasses the delta check. In sync rendering it loads
   * immediately and returns that result; otherwise it only requests a load and reports success.
   */
  override fun initResources(): Boolean {
    ready = false
    loading = false
    lastLoadedKey = -1L
    layerRect = LayerRect()
    texture = GlTextureBitmap(1, 1)
    texture.setFilterAndWrap(9729, 33071)
    stickerProgram = StickerProgram()
    stickerProgram.setBlendingEnabled(true)
    maskTexture = MaskTexture.Factory.create()
    maskTexture.setBitmap(BitmapUtils.placeholder)
    // A changed asset needs a fresh mask, so the next loadBitmap builds one.
    skipMask = settings.stickerAsset.isChanged
    return if (this.isSyncRendering()) {
      this.loadBitmapCacheNow()
    } else {
      this.requestBitmapCache()
      true
    }
  }

  /**
   * Maps sprite-local coordinates, centred on the origin, into source space: translate to the
   * sprite centre, mirror about that centre if flipped, then rotate about it. The caller must
   * recycle the matrix.
   */
  protected fun obtainSpriteMatrix(): TransformMatrix {
    val transform: TransformedVector = this.obtainSpriteTransform(null as TransformMatrix?)
    val matrix = TransformMatrix.obtain()
    matrix.postTranslate(transform.getSourceX(), transform.getSourceY())
    if (this.settings.isHorizontalFlipped()) {
      matrix.postScale(-1.0f, 1.0f, transform.getSourceX(), transform.getSourceY())
    }
    matrix.postRotate(transform.getSourceRotationRaw(), transform.getSourceX(), transform.getSourceY())
    transform.recycle()
    return matrix
  }

  /**
   * Fits the sprite aspect into a square of the destination radius, centres it on the origin, then
   * moves it to the destination centre, mirroring and optionally rotating there. The rect comes
   * from a pool and the caller recycles it.
   */
  protected fun obtainSpriteScreenBounds(rotated: Boolean = true): MultiRect {
    val transform = obtainSpriteTransform(currentTransformation())
    val bounds = MultiRect.obtainFitted(
      spriteWidth.toDouble(),
      spriteHeight.toDouble(),
      transform.getDestinationRadiusRaw().toDouble(),
      transform.getDestinationRadiusRaw().toDouble()
    )
    bounds.offset(-bounds.centerX(), -bounds.centerY())
    val matrix = TransformMatrix.obtain()
    matrix.postTranslate(transform.getDestinationX(), transform.getDestinationY())
    if (this.settings.isHorizontalFlipped()) {
      matrix.postScale(
        -1.0f, 1.0f, transform.getDestinationX(), transform.getDestinationY()
      )
    }
    if (rotated) {
      matrix.postRotate(
        transform.getDestinationRotationRaw(),
        transform.getDestinationX(), transform.getDestinationY()
      )
    }
    matrix.mapRect(bounds)
    matrix.recycle()
    transform.recycle()
    return bounds
  }

  override fun onShowStateChanged(showState: EditorShowState) {
    super.onShowStateChanged(showState)
  }

  /**
   * Source position, size and rotation come from the normalized settings and the stored rotation,
   * and are scaled against the current bounds; the caller recycles the result.
   */
  protected fun obtainSpriteTransform(matrix: TransformMatrix?): TransformedVector {
    return TransformedVector.obtain().also { transform ->
      transform.setTransformationInt(matrix, bounds.width(), bounds.height())
      transform.setSourceScaledRadius(
        settings.getNormalizedX(),
        settings.getNormalizedY(),
        settings.stickerSize,
        settings.getStoredRotation()
      )
    }
  }

  /**
   * While a load is running, only needsReload is set. finishLoad passes updateRunnable to
   * the main thread, and updateRunnable calls this again, so requests made during a load collapse
   * into one follow-up load. Clearing lastLoadedKey makes loadBitmapCache skip the size-delta
   * check.
   */
  protected open fun requestBitmapCache() {
    if (loading) {
      needsReload = true
    } else {
      lastLoadedKey = -1L
      loading = false
      loadBitmapCacheAsync()
    }
  }

  /**
   * Synchronous load that clears lastLoadedKey, so it ignores both the reload delta and a load
   * that is already marked as running.
   */
  protected open fun loadBitmapCacheNow(): Boolean {
    lastLoadedKey = -1L
    loading = false
    return loadBitmapCacheSync()
  }

  /**
   * Draws only after a successful load; otherwise the frame is marked incomplete.
   */
  override fun drawSprite(requested: RenderRequest) {
    if (!ready) {
      markIncomplete()
      return
    }
    val displayMatrix = requested.transformation
    val displayBounds = requested.region
    // Sprite-local coordinates go first through the sprite placement, then through the request's
    // display transformation.
    val spriteMatrix = obtainSpriteMatrix().also { it.postConcat(displayMatrix) }
    val spriteBounds = obtainSpriteBounds(displayMatrix)
    layerRect.setShape(spriteBounds, spriteMatrix, displayBounds)
    val screenBounds = editorShowState().mapCropRect(requested.transformation, MultiRect.obtainFromDefaultPool())
    layerRect.setBackgroundShape(spriteBounds, spriteMatrix, screenBounds)
    spriteMatrix.recycle()
    // Crop rect centre and size as fractions of the display region. For a crop rect 500x400
    // centred at (250,200) in a 1000x800 region, that is centre (0.25,0.25) and scale (0.5,0.5),
    // so the outside range rect becomes (0,0,0.5,0.5).
    val centerX = screenBounds.centerX() / displayBounds.width()
    val centerY = screenBounds.centerY() / displayBounds.height()
    val scaleX = screenBounds.width() / displayBounds.width()
    val scaleY = screenBounds.height() / displayBounds.height()
    val aspectRatio = displayBounds.effectiveAspectRatio.toFloat()
    spriteBounds.recycle()
    screenBounds.recycle()
    // Final renders load synchronously at the pixel count the sprite has under this request's
    // matrix, so the output resolution follows the render size rather than the screen size.
    if (!requested.isPreview) {
      val box = obtainSpriteBounds(displayMatrix)
      loadBitmapCacheSync((box.width() * box.height()).roundToLong())
      box.recycle()
    }
    // Only a GlTextureBitmap is checked. An invalid one clears ready, so the next load passes the
    // delta check.
    val currentTexture = texture as? GlTextureMasked
    if (currentTexture != null && !currentTexture.isValid()) {
      markIncomplete()
      ready = false
    } else {
      stickerProgram.useTextureType(texture.textureType)
      layerRect.enable(stickerProgram)
      stickerProgram.bindMaskTexture(maskTexture)
      // The mask is used only when the mask texture has more than one unit of content, the
      // background is removed and the mask state is YES.
      val isMaskEnabled = maskTexture.contentSize() > 1 && settings.isFlipped && settings.maskState == MaskState.YES
      stickerProgram.setApplyMask(if (isMaskEnabled) 1 else 0)
      stickerProgram.bindImage(texture)
      stickerProgram.setColorFilter(settings.getColorMatrix())
      stickerProgram.setOutsideLineColor(BACKGROUND_COLOR)
      stickerProgram.setOutsideLineAspect(aspectRatio)
      stickerProgram.setOutsideRangeRect(centerX - scaleX / 2, centerY - scaleY / 2, scaleX, scaleY)
      layerRect.draw()
      layerRect.disable()
    }
    // After each preview frame, the main thread checks whether the on-screen size now calls for a
    // different bitmap size.
    if (requested.isPreview) {
      ThreadUtils.runOnMainThread(loadRunnable)
    }
  }

  /**
   * Clears the load state so that the next load request starts a full reload.
   */
  override fun onReset() {
    super.onReset()
    ready = false
    loading = false
    lastLoadedKey = -1L
    requestRender()
  }

  protected fun syncSpriteBounds() {
    if (this.bounds.width() != 0 && this.ready) {
      // When isInitialPositionSet() is false, the sprite is centred in the visible area with size 75% of its shorter
      // side and rotation 0. For a 1000x600 area that size is 450. The result is written back via
      // setPosition.
      if (!this.settings.isInitialPositionSet()) {
        val transform = this.obtainSpriteTransform(this.currentTransformation())
        val box = this.editorShowState()
          .mapCropRect(this.currentTransformation(), MultiRect.obtainFromDefaultPool())
        transform.setDestination(
          box.centerX(), box.centerY(),
          Math.min(box.width(), box.height()) * 0.75f, 0.0f
        )
        box.recycle()
        this.settings.setPosition(
          transform.getSourceXNormalized(),
          transform.getSourceYNormalized(),
          transform.getSourceRotationRaw(),
          transform.getSourceRadiusNormalized()
        )
        transform.recycle()
        if (this.stateHandler.getStateModel(TransformSettings::class.java).isHorizontalFlipped) {
          this.settings.flipVertical()
        }
      }

      this.requestRender()
    }
  }

  /**
   * Places the overlay at the sprite's source centre with the current rotation and the size from
   * obtainSpriteBounds; onDraw and onTransform call it before using the overlay.
   */
  protected fun updateSpriteBounds() {
    val transform = TransformedVector.obtain()
    transform.setTransformationInt(this.currentTransformation(), this.bounds.width(), this.bounds.height())
    transform.setSourceScaledRadius(
      this.settings.getNormalizedX(),
      this.settings.getNormalizedY(),
      this.settings.stickerSize,
      this.settings.getRotation()
    )
    this.overlay.setTransformation(this.currentTransformation())
    this.overlay.setPosition(transform.getSourceX(), transform.getSourceY())
    this.overlay.setRotation(transform.getSourceRotationRaw())
    val spriteBounds = this.obtainSpriteBounds(this.currentTransformation())
    this.overlay.setSize(spriteBounds.width(), spriteBounds.height())
    spriteBounds.recycle()
    transform.recycle()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (this.settings.selected) {
      val pool = TransformPool.obtain()
      // The unrotated and rotated screen bounds both go to the guide painter. The pool recycles
      // every registered object in pool.recycle, so none may be used after that call.
      val screenBounds = this.obtainSpriteScreenBounds(false)
      pool.recyclables().add(screenBounds)
      pool.register(screenBounds)

      val transform = this.obtainSpriteTransform(this.currentTransformation())
      pool.recyclables().add(transform)
      pool.register(transform)

      val spriteBounds = this.obtainSpriteScreenBounds(true)
      pool.recyclables().add(spriteBounds)
      pool.register(spriteBounds)

      val displayBounds = this.editorShowState()
        .mapCropRect(this.currentTransformation(), MultiRect.obtainFromPool(pool))
      this.stickerPainter.draw(canvas, transform, screenBounds, spriteBounds, displayBounds)
      pool.recycle()
      this.updateSpriteBounds()
      this.overlay.draw(canvas)
    }
  }

  /**
   * Position, edit-mode, filter, placement and background events only redraw; only CONFIG and
   * STATE_REVERTED reload the bitmap.
   */
  override fun onText(event: String) {
    when (event) {
      "ImageStickerLayerSettings.SpriteLayer.POSITION",
      "ImageStickerLayerSettings.EDIT_MODE",
      "ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER",
      "ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID",
      "ImageStickerLayerSettings.REMOVE_BACKGROUND" -> requestRender()

      "ImageStickerLayerSettings.CONFIG" -> {
        // A new sticker configuration drops the old mask result, and a changed asset requests a
        // new mask on the next load.
        settings.stickerAsset.stickerSource.invalidate()
        skipMask = settings.stickerAsset.isChanged
        settings.maskState = MaskState.UNKNOWN
        settings.isFlipped = false
        requestBitmapCache()
      }
      "ImageStickerLayerSettings.STATE_REVERTED" -> {
        requestBitmapCache()
        requestRender()
      }
    }
  }

  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    settings.addListener(this)
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    super.onDetachedFromUI(stateHandler)
    settings.removeListener(this)
  }

  override fun needsOffscreen(): Boolean {
    return false
  }

  override fun setBounds(rect: Rect) {
    this.bounds.set(rect)
  }

  /**
   * Returns false without loading when size is 0 (empty bounds), before initResources created the
   * texture, or while a load is running and force is false. A forced load runs bitmapTask on the
   * calling thread; otherwise it goes through bitmapTask.start().
   */
  protected open fun loadBitmapCache(size: Long, force: Boolean): Boolean {
    return if (size == 0L) {
      false
    } else if (!this::texture.isInitialized) {
      false
    } else if (this.loading && !force) {
      false
    } else {
      // Requested size, capped by MAX_PIXELS and the source's pixel count; a request for 50000
      // pixels with an unlimited source gives 16384.
      val maxSize = MathUtils.min(size, MAX_PIXELS, pixelLimit)
      // Smallest change in pixel count that is worth a reload
      val minDelta = ((texture.width + 2L) * (texture.height + 2L)
        - texture.width * texture.height).coerceAtMost(MAX_PIXELS)
      if (!ready || lastLoadedKey < 0L || Math.abs(maxSize - lastLoadedKey) >= minDelta) {
        loading = true
        loadKey = maxSize
        // Both keys are set before the task runs, so loadBitmap reads the new size and later
        // requests compare against it.
        lastLoadedKey = maxSize
        if (force) {
          this.bitmapTask.run()
        } else {
          this.bitmapTask.start()
        }
        true
      } else {
        false
      }
    }
  }

  /**
   * Maps the first pointer into sprite-local coordinates with the inverse sprite matrix and tests
   * it against the sprite box, which is grown by 10 density-scaled units as touch tolerance.
   */
  protected fun isTouchInside(event: TouchEvent): Boolean {
    val matrix = obtainSpriteMatrix()
    val inverse = matrix.obtainInverted()
    val points = event.getPosition(0)
    inverse.mapPoints(points)
    inverse.recycle()
    matrix.recycle()
    val spriteBounds = obtainSpriteBounds(currentTransformation())
    spriteBounds.expand(uiDensity * 10)
    val contains = spriteBounds.contains(points[0], points[1])
    spriteBounds.recycle()
    return contains
  }

  /**
   * A checkpoint starts the gesture: it captures the sprite state, decides whether a corner was
   * picked and previews snapping. Later move events rebuild scratchState from that start state and
   * write the result to the settings. A release only resets the snapping state.
   */
  override fun onTransform(event: TouchEvent) {
    val pool = TransformPool.obtain()
    if (this.settings.selected) {
      this.updateSpriteBounds()
      this.spriteState.setTransformationInt(this.currentTransformation(), this.bounds.width(), this.bounds.height())
      this.scratchState.setTransformationInt(this.currentTransformation(), this.bounds.width(), this.bounds.height())
      val spriteBounds = this.obtainSpriteScreenBounds()
      pool.recyclables().add(spriteBounds)
      pool.register(spriteBounds)


      val pivotBounds = this.editorShowState()
        .mapCropRect(this.currentTransformation(), MultiRect.obtainFromPool(pool))
      if (event.isCheckpoint()) {
        this.spriteState.setSourceScaledRadius(
          this.settings.getNormalizedX(),
          this.settings.getNormalizedY(),
          this.settings.stickerSize,
          this.settings.getRotation()
        )
        this.picked = this.overlay.findElementAt(
          event.getScreenEvent().getPosition(0)
        ) is CornerBracket
        if (this.picked) {
          this.touchOffsetX = this.spriteState.getDestinationX()
          this.touchOffsetY = this.spriteState.getDestinationY()
          event.getScreenEvent().setFixedCenterPoint(this.touchOffsetX, this.touchOffsetY)
        }
        val region = event.getScreenEvent().obtainTransformDifference()
        pool.recyclables().add(region)
        pool.register(region)
        val angle = region.distance
        val targetX = this.stickerPainter.previewHorizontal(this.spriteState.getDestinationX(), pivotBounds, spriteBounds)
        val targetY = this.stickerPainter.previewVertical(this.spriteState.getDestinationY(), pivotBounds, spriteBounds)
        // Sets position and rotation; the radius argument keeps its default value
        this.spriteState.setDestination(targetX, targetY, rotation = stickerPainter.previewRotation(
          this.spriteState.getDestinationRotationRaw(), angle))
        this.stickerPainter.reset()
      } else if (!event.isRelease()) {
        if (this.picked) {
          event.getScreenEvent().setFixedCenterPoint(this.touchOffsetX, this.touchOffsetY)
        }
        this.scratchState.setDestination(
          this.spriteState.getDestinationX(),
          this.spriteState.getDestinationY(),
          this.spriteState.getDestinationRadiusRaw(),
          this.spriteState.getDestinationRotationRaw()
        )
        val region = event.getScreenEvent().obtainTransformDifference()
        pool.recyclables().add(region)
        pool.register(region)
        this.scratchState.translateDestination(region.xDiff, region.yDiff)
        this.scratchState.setDestinationRotation(this.scratchState.getDestinationRotationRaw() + region.angleDiff)
        // Scales the radius by the gesture scale factor; a factor of 1.5 turns a radius of 100
        // into 150 before fitting.
        this.scratchState.fitDestinationRadius(this.scratchState.getDestinationRadiusRaw() * region.scale)
        // Rotation snapping is allowed only for multi-touch or a picked corner, where the gesture
        // can rotate the sprite.
        val snappedAngle = this.stickerPainter.snapRotation(
          this.scratchState.getDestinationRotationRaw(),
          region.distance,
          event.getPointerCount() > 1 || this.picked
        )
        this.scratchState.setDestinationRotation(snappedAngle)
        this.scratchState.setDestinationPosition(
          this.stickerPainter.snapHorizontal(
            this.scratchState.getDestinationX(), pivotBounds, spriteBounds
          ),
          this.stickerPainter.snapVertical(
            this.scratchState.getDestinationY(), pivotBounds, spriteBounds
          )
        )
        // Keeps the sprite centre inside the crop rect after snapping, so a sticker cannot be
        // dragged fully out of view.
        this.scratchState.setDestinationPosition(
          MathUtils.clamp(
            this.scratchState.getDestinationX(), pivotBounds.left, pivotBounds.right
          ),
          MathUtils.clamp(
            this.scratchState.getDestinationY(), pivotBounds.top, pivotBounds.bottom
          )
        )
        this.settings.setPosition(
          this.scratchState.getSourceXNormalized(),
          this.scratchState.getSourceYNormalized(),
          this.scratchState.getSourceRotationRaw(),
          this.scratchState.getSourceRadiusNormalized()
        )
        // Shifts the start state by the snap offset so that later moves continue from the snapped
        // position instead of jumping back.
        if (this.stickerPainter.hasSnapOffset) {
          this.spriteState.translateDestination(
            this.stickerPainter.getSnapOffsetX(), this.stickerPainter.getSnapOffsetY()
          )
        }
      } else {
        this.stickerPainter.reset()
      }
    }

    // The pool is recycled even when the layer is not selected.
    pool.recycle()
    this.requestRender()
  }

  /**
   * Reports whether the tap hit the sprite; a selected sticker with variants also switches variant
   * and reloads its bitmap.
   */
  override fun onSingleTap(event: TouchEvent): Boolean {
    val inside = this.isTouchInside(event)
    if (inside && this.settings.selected && this.settings.hasVariants()) {
      this.settings.switchVariant()
      requestBitmapCache()
    }

    return inside
  }

  /**
   * Stores the aspect as width/height, so a 400x200 source gives 2.0. It is called from
   * loadBitmap, which may run on the bitmap task's thread.
   */
  protected fun setSpriteSize(width: Int, height: Int) {
    spriteWidth = width
    spriteHeight = height
    settings.setStickerAspect(width.toDouble() / height)
    requestRender()
  }

  /**
   * Fits the sprite aspect into a square of the source radius and centres it on the origin. Sizes
   * below 1 count as 1, so the box has an aspect before the first load. The caller recycles the
   * rect.
   */
  protected fun obtainSpriteBounds(transformation: TransformMatrix): MultiRect {
    val transform = this.obtainSpriteTransform(transformation)
    val bounds = MultiRect.obtainFitted(
      spriteWidth.toDouble().coerceAtLeast(1.0),
      spriteHeight.toDouble().coerceAtLeast(1.0),
      transform.getSourceRadiusRaw().toDouble(),
      transform.getSourceRadiusRaw().toDouble()
    )
    bounds.offset(-bounds.centerX(), -bounds.centerY())
    transform.recycle()
    return bounds
  }

  /**
   * One load per run: it takes the current asset, fills the texture, then clears loading and
   * schedules updateRunnable. A lock and synchronized methods keep runs from overlapping.
   */
  protected inner class StickerBitmapTask : ThreadUtils.NamedTask(
    this@StickerRenderer.tag
  ) {
    private val lock: ReentrantLock
    private var asset: StickerAsset? = null
    private val bitmapPaint: Paint = Paint().also {
      it.setAntiAlias(false)
      it.setFilterBitmap(true)
    }

    init {
      lock = ReentrantLock()
    }

    /**
     * Divisor that limits the mask bitmap's shorter side to MAX_CACHE_SIZE. For a 1024x768 image,
     * 768/256 = 3 gives a 341x256 mask; a 200x100 image gives a value below 1, which is raised to
     * 1, so the mask keeps full size.
     */
    private fun computeScale(width: Float, height: Float): Float {
      val scale = if (width / height < 1.0f) width / getBitmapCacheSize() else height / getBitmapCacheSize()
      return scale.coerceAtLeast(1.0f)
    }

    @Synchronized
    fun loadBitmap() {
      // Without a GlTextureBitmap the method returns early and ready keeps its previous value.
      val target = texture as? GlTextureBitmap ?: return
      val maxSize = loadKey.coerceAtMost(MAX_PIXELS)
      val currentAsset = asset
      if (currentAsset == null) {
        this@StickerRenderer.markIncomplete()
        return
      }
      val imageSource: ImageSource = currentAsset.stickerSource
      imageSource.setContext(stateHandler.context)
      val size: Size2 = imageSource.getSize()
      val sizes = intArrayOf(size.width, size.height)

      this@StickerRenderer.setSpriteSize(sizes[0], sizes[1])
      // A raster source caps later requests at its own pixel count, while a vector source can be
      // rendered at any size.
      pixelLimit = if (imageSource.isVector()) {
        Long.MAX_VALUE
      } else {
        Math.ceil((sizes[0] * sizes[1]).toDouble()).toLong()
      }

      // Width times height approximates maxSize while keeping the source aspect. With maxSize
      // 16384 and a 400x100 image (ratio 4), this gives 256x64. Each side is capped at 2048 on its
      // own.
      val ratio = sizes[0].toDouble() / sizes[1]
      val targetWidth = (Math.sqrt((maxSize * ratio).toDouble())).toInt().coerceAtMost(2048)
      val targetHeight = (Math.sqrt((maxSize.toDouble() / ratio)).toInt()).coerceAtMost(2048)
      val bitmap: Bitmap = imageSource.getBitmap(targetWidth, targetHeight, true) ?: run {
        this@StickerRenderer.markIncomplete()
        return
      }

      if (skipMask) {
        val scale = computeScale(size.width.toFloat(), size.height.toFloat())
        val maskBitmap = imageSource.getBitmap((scale.let { size.width / it }).toInt(), (scale.let { size.height / it }).toInt(), true)
        if (maskBitmap != null) {
          skipMask = false
          // Rendered asynchronously unless the renderer renders synchronously; the result arrives
          // through the listener set in init.
          maskLoader.render(
            !this@StickerRenderer.isSyncRendering()
          ) { maskBitmap }
        }
      }

      // The texture is cleared, and the bitmap is stretched to the target size. ready becomes true
      // only if a canvas was obtained, and the canvas is always posted back in the finally block.
      var rendered = false
      target.setSize(targetWidth, targetHeight)
      val canvas = target.lockCanvas()
      if (canvas != null) {
        try {
          canvas.drawColor(0, PorterDuff.Mode.CLEAR)
          val bounds = MultiRect.obtainWithIntBounds(0, 0, targetWidth, targetHeight)
          canvas.drawBitmap(bitmap, null, bounds, bitmapPaint)
          bounds.recycle()
          rendered = true
          bitmap.recycle()
        } finally {
          target.unlockCanvasAndPost()
        }
      }

      if (!rendered) {
        this@StickerRenderer.markIncomplete()
      }
      this@StickerRenderer.ready = rendered
    }

    /**
     * Clears loading even after a failed load, so later requests are not blocked; updateRunnable
     * then handles any pending reload.
     */
    fun finishLoad() {
      this@StickerRenderer.loading = false
      ThreadUtils.runOnMainThread(this@StickerRenderer.updateRunnable)
      this@StickerRenderer.requestRender()
    }

    /**
     * The asset is read at the start of each run, so settings that change during a load are picked
     * up by the follow-up load.
     */
    @Synchronized
    override fun run() {
      lock.lock()
      try {
        asset = settings.stickerAsset
        loadBitmap()
        finishLoad()
      } finally {
        lock.unlock()
      }
    }
  }
}
