/*
 * Composes a list of video parts into one framebuffer texture for each render request and keeps a
 * shared audio player in step with playback. doOperation picks the part for the current time,
 * seeks it in one of two part textures, and draws it into resultTexture through a crop-to-fit
 * transform. In preview the time comes from videoState's playback position. While exporting it
 * comes from frameTimeNs, which onFrameAdvanced moves forward by one frame per call. The
 * onPlayback* callbacks change isActive, resetPending and the audio player, and later draws read
 * these.
 */
package ly.img.android.pesdk.backend.operator.rox

import render.RenderRequest
import android.graphics.Color
import android.graphics.Matrix
import android.opengl.GLES20
import composition.Part as VideoPart
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.sound.AudioSourceMixPlayer
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ResettableValue
import geometry.MultiRect
import geometry.TransformMatrix
import ly.img.android.pesdk.backend.operator.rox.RoxOperation.SetupInit
import texture.GlFrameBufferTexture
import texture.GlSizedTexture
import texture.GlTexture

/**
 * This operation merge multiple videos to one texture.
 *
 * @see VideoCompositionSettings
 */
open class RoxVideoCompositionOperation : RoxGlOperation() {

  /**
   * Each state model is fetched from stateHandler on first access and reused after that.
   */
  private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
  private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
  private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
  private val editorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  private val editorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
  private val videoCompositionSettings by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }
  private val saveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }

  /**
   * Reading value creates the player if there is none; reset() releases it through doOnReset.
   */
  private val audioPlayerHolder = ResettableValue(doOnReset = { it.release() }) {
    AudioSourceMixPlayer(stateHandler)
  }
  /**
   * The last parts assigned to the active and fade textures, so textures are only reassigned when
   * the part changes.
   */
  private var lastPlayedSegment: VideoPart? = null
  private var lastFadeSegment: VideoPart? = null
  private var requestedTimeMs: Long = 0
  // Current full video frame time in nano seconds
  private var frameTimeNs: Long = 0
  // Indicate that the operation is for sure active.
  // (so it has not disabled, and reached a draw call at least once.)
  private var isActive: Boolean = false
  // Current full video time in frames
  private var frameIndex: Int = 0L.toInt()
  /**
   * Makes the export path in doOperation reassign the active segment on its next draw, even when
   * the part is unchanged.
   */
  private var resetPending: Boolean = true
  /**
   * Once set, the prepare/load step in doOperation does not run again until clearSeekFlag is
   * called.
   */
  private var seekPending: Boolean = false

  /**
   * Texture that shows the frames of one video part.
   */
  inner class VideoPartTexture : GlSizedTexture() {
    var segment: VideoPart? = null
      set(value) {
        field = value
        // Resizes the texture to the part's source. Assigning null keeps the old size.
        if (value != null) updateSize(value.source)
      }

    init {
      setFilter(GLES20.GL_LINEAR)
    }
  }

  /**
   * The resultTexture is a texture where the arranged image will be drawn.
   *
   * resultTexture use FBO to connect to texture.
   */
  private val resultTexture by SetupInit { GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) } }

  /**
   * The VideoTextureBuffer contains two part textures.
   *
   * While the active one is drawn, the inactive one can be prepared with the next part.
   * activeIndex cycles between 0 and 1.
   */
  private val videoTextureBuffer by SetupInit { Array<VideoPartTexture>(2) { VideoPartTexture() } }
  private val activePart get() = videoTextureBuffer[activeIndex]
  /**
   * (activeIndex + 1) and 1 gives the other slot: 0 → 1, 1 → 0.
   */
  private val inactivePart get() = videoTextureBuffer[((activeIndex + 1) and 1)]

  private val segments get() = videoCompositionSettings.parts

  private val isSaving get() = editorSaveState.isExporting

  private val frameRate: Double
    get() {
      val settings = saveSettings
      // Without VideoEditorSaveSettings the rate is 1.0. A fixedFrameRate of -1 means use the
      // loaded source's rate, or 60.0 if that is unknown.
      val frameRate = (settings as? VideoEditorSaveSettings)?.fixedFrameRate ?: return 1.0
      if (frameRate != -1) return frameRate.toDouble()
      return loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0
    }

  /**
   * When exporting, the trim start is added to the frame time. For example, a trim start of
   * 2_000_000_000 plus frameTimeNs 40_000_000 gives 2_040_000_000.
   */
  private val playbackTime get() = if (isSaving) frameTimeNs + trimSettings.clampedStartTime else videoState.playbackPosition

  /**
   * The trim start is subtracted only when videoState has no current part pinned.
   */
  private val startOffset: Long get() = if (videoState.currentPart == null) trimSettings.clampedStartTime else 0

  /**
   * Index where part is currently active.
   */
  private var activeIndex = 0

  private fun updateActiveIndex(i: Int) {
    // `i and 1` keeps the index in 0..1, so 2 becomes 0. An empty part list gives -1.
    activeIndex = if (segments.isEmpty()) -1 else i and 1
  }

  private fun updateAudioState(startup: Boolean) {
    val isCropping = editorShowState.isCropping
    val parts = segments
    val isEmpty = parts.isEmpty()

    // On startup the player is created only for interactive, non-cropping editing that has parts.
    // Cropping or an empty list releases it. In all other cases the existing player is left alone.
    when {
      startup
          && !isHeadlessRendered
          && !isSaving
          && !isCropping
          && !isEmpty -> audioPlayerHolder.value
      isCropping || isEmpty -> audioPlayerHolder.reset()
    }

    // Locks the holder so the read and the play/pause/stop call do not interleave with other code
    // that locks it.
    synchronized(audioPlayerHolder) {
      val player = audioPlayerHolder.valueOrNull()
        ?: return
      when {
        videoState.isPlayRequested && !isSaving ->
          // Start player if requested
          if (!player.isPlaying()) player.play()
        videoState.isPlaying -> player.pause()
        else -> player.stop()
      }
    }
  }

  fun clearSeekFlag() {
    seekPending = false
  }

  private fun updateSegment(segment: VideoPart) {
    // If the inactive texture already holds the segment, switch to it.
    if (activePart.segment != segment && inactivePart.segment == segment) {
      // The inactive texture already holds this part, so flipping the index avoids reloading it.
      updateActiveIndex(activeIndex + 1)
    }
    if (activePart.segment != segment) {
      activePart.segment = segment
    }
  }

  override val estimatedMemoryConsumptionFactor: Float = 1f

  override fun glSetup(): Boolean {
    val result = super.glSetup()
    // The frame counter starts from videoState.duration, converted into a frame index at the
    // current frameRate.
    frameTimeNs = videoState.duration
    frameIndex = VideoSource.durationInNanoToFrame(frameTimeNs, frameRate)
    videoState.isPlaying = true
    updateAudioState(true)
    return result
  }

  override fun doOperation(requested: RenderRequest): GlTexture? {
    if (segments.isEmpty()) {
      isActive = false
      return null
    }

    // Runs when the active texture is ready, then stays off until clearSeekFlag.
    if (!seekPending && activePart.isReady) {
      seekPending = true
      videoState.prepare()
      loadState.load()
    }

    if (requested.isPreview) {
      isActive = true
      val lastPlayed = videoState.currentPart
      val overTime = MathUtils.roundTo(playbackTime, 1000L)
      // A pinned current part takes priority. Otherwise the part at overTime is looked up with
      // looping. If no part is found, nothing is rendered.
      val activeSegment = lastPlayed
        ?: videoCompositionSettings.getPart(overTime, isLooping = true, useAbsoluteTime = videoState.isPlaying)
        ?: return null
      // The fade part falls back to activeSegment. With a single part the two are equal, so no
      // fade texture is prepared.
      val fadeSegment = lastPlayed ?: videoCompositionSettings.getPart(overTime, 1, true, videoState.isPlaying) ?: activeSegment
      requestedTimeMs = overTime
      if (activeSegment != lastPlayedSegment) {
        updateSegment(activeSegment)
        lastPlayedSegment = activeSegment
      }
      // Update faded texture
      if (activeSegment != fadeSegment && fadeSegment != lastFadeSegment) {
        if (inactivePart.segment != fadeSegment) {
          inactivePart.segment = fadeSegment
        }
        val time = fadeSegment.toLocalTime(startOffset)
        inactivePart.seekTo(fadeSegment.trimStart.coerceAtLeast(time), false)
        lastFadeSegment = fadeSegment
      }
      // Position the active texture on the given playtime position
      val time = activeSegment.toLocalTime(overTime)
      // The reported time is snapped to a frame boundary after removing startOffset.
      videoState.setPlaybackTime(VideoSource.durationSnapToFrame(overTime - startOffset, frameRate))
      activePart.seekTo(time, false)

    } else {
      // Export never loops. Once time passes the last part, playback stops.
      val currentPart = videoCompositionSettings.getPart(playbackTime, isLooping = false)
      if (currentPart == null) {
        videoState.isPlaying = false
      } else {
        isActive = true
        if (currentPart != lastPlayedSegment || resetPending) {
          resetPending = false
          activePart.segment = currentPart
          lastPlayedSegment = currentPart
        }
        val time = currentPart.toLocalTime(playbackTime)
        // Playback continues while frames keep coming, or while later parts remain.
        val frameAvailable = activePart.seekFrame(time - 1)
        // When its the last part: Stop loop after part was played
        videoState.isPlaying = frameAvailable || !currentPart.isLast()
        videoState.setPlaybackTime(frameTimeNs)
      }
    }

    // Prepare target buffers
    resultTexture.setSize(requested.width, requested.height)

    // Export always draws. Preview draws only once the active texture is ready, and otherwise just
    // clears the target.
    if (!requested.isPreview || activePart.isReady) {
      // Render final frame
      val drawRegion = MultiRect.obtainFromMultiRect(requested.region)
      // The request's region is on the stage; the image coordinates are read as the load operation does.
      requested.transformation.obtainInverted().also { it.mapRect(drawRegion) }.recycle()
      val transformMatrix = TransformMatrix.obtain()

      // For a rotation of 90 or 270 the part's width and height are swapped; for example,
      // 1920x1080 becomes 1080x1920 before fitting inside the source size.
      val fitRect = MultiRect.fitInside(
        MultiRect.obtainFromDefaultPool(),
        loadState.getSourceSize().width.toDouble(),
        loadState.getSourceSize().height.toDouble(),
        if (activePart.rotation % 180 == 0) {
          activePart.width.toDouble()
        } else {
          activePart.height.toDouble()
        },
        if (activePart.rotation % 180 == 0) {
          activePart.height.toDouble()
        } else {
          activePart.width.toDouble()
        },
        false
      )
      // Maps the crop rect centered onto the fitted part rect. Applying this to drawRegion
      // converts it into part texture space.
      transformMatrix.setRectToRect(
        editorShowState.getImageCropRect(),
        fitRect,
        Matrix.ScaleToFit.CENTER
      )
      fitRect.recycle()

      transformMatrix.mapRect(drawRegion)
      transformMatrix.recycle()
      resultTexture.drawSegment(activePart, drawRegion, clearColor = Color.BLACK)
      drawRegion.recycle()
    } else {
      try {
        // Clear target.
        resultTexture.bind(true, 0)
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        resultTexture.unbind()
      }
    }

    flagAsDirty()

    // A target of 1 pixel or less in either dimension returns null.
    return if (resultTexture.width > 1 && resultTexture.height > 1) {
      resultTexture
    } else null // Report that we have no active area
  }

  override fun onOperatorReleased() {
    // Returns early while setup is still pending.
    if (needSetup) return
    audioPlayerHolder.reset()
    activePart.dispose()
    inactivePart.dispose()
  }

  override fun onRelease() {
    super.onRelease()
    audioPlayerHolder.reset()
    activePart.releaseGlContext()
    inactivePart.releaseGlContext()
    // Makes the next export draw reassign the segment to the new textures.
    resetPending = true
  }

  open fun requestAudioUpdate() {
    updateAudioState(false)
  }

  open fun onPlaybackPaused() {
    // Ignored before the first draw and during export.
    if (!isActive || isSaving) return
    // Reassign to refresh the texture size
    activePart.segment = activePart.segment
    updateAudioState(false)
  }

  open fun onPlaybackResumed() {
    // Ignored while cropping. Otherwise it marks playback as running and requests a redraw.
    if (!isActive || editorShowState.isCropping) return
    resetPending = false
    videoState.isPlaying = true
    flagAsDirty()
  }

  open fun onFrameAdvanced() {
    if (!isActive) return
    // The current frameIndex is used and then incremented. At frameIndex 3, frameTimeNs becomes
    // the duration of 3 frames and the index becomes 4.
    frameTimeNs = VideoSource.framesDurationInNano(frameIndex++, frameRate)
    flagAsDirty()
  }

  open fun onPlaybackReset() {
    if (!isActive) return
    // Restarts frame timing at zero and forces the segment to be reassigned on the next draw.
    frameIndex = 0
    frameTimeNs = 0
    resetPending = true
    flagAsDirty()
  }

  open fun onPlaybackStopped() {
    // Passing startup = true may create the player again. During interactive editing the position
    // then goes back to 0.
    updateAudioState(true)
    if (isActive && !isSaving) {
      videoState.setPosition(0L)
    }
  }

}
