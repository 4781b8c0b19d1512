/*
 * Plays the audio of the current video composition part, optionally mixed with an overlay track,
 * through a streaming 16-bit stereo AudioTrack fed by a background loop thread. play() lazily
 * starts that thread under a fair lock. Each pass of the loop checks the foreground, mute and
 * playing flags, pulls the audio position back to the video state's time when the two drift apart,
 * and writes one buffer through playAudioAt. Readers for the part's source and for the overlay
 * source are kept between passes and replaced when the source changes. stop() tears down the
 * thread, the track and both readers.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Process
import audio.AudioMixer
import composition.Part as VideoCompositionPart
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.CachedAudioReader
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.ResettableValue
import ly.img.android.pesdk.utils.ValueCache
import ly.img.android.pesdk.utils.WaitFlag
import app.state2.StateHandlerOwner
import sync.DecodeGate
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * This class starts a thread and plays audio from all audio source
 *
 * @param stateHandler the stateHandler is a requirement to work on
 *                     anything that is not passed directly to the current method
 */
class AudioSourceMixPlayer(override var stateHandler: StateHandler) : StateHandlerOwner {

  /**
   * Each state model is looked up lazily, but isMuted below reads trimSettings while the object is
   * being constructed, so that lookup happens at creation.
   */
  private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) as TrimSettings }
  private val videoPlayState by lazy { stateHandler.getStateModel(VideoState::class.java) as VideoState }
  private val videoComposition by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) as VideoCompositionSettings }
  private val audioOverlay by lazy { stateHandler.getStateModel(AudioOverlaySettings::class.java) as AudioOverlaySettings }


  /**
   * The check lambda marks a track in STATE_UNINITIALIZED. Stop and release each have their own
   * try, so a throwing stop() still lets release() run.
   */
  private val audioTrack = ResettableValue<AudioTrack>(
    { it.state == AudioTrack.STATE_UNINITIALIZED },
    doOnReset = {
      try {
        it.stop()
      } catch (ignore: Exception) {
      }
      try {
        it.release()
      } catch (ignore: Exception) {
      }
    },
    creator = {
      AudioTrack(
        AudioManager.STREAM_MUSIC,
        SAMPLE_RATE,
        AudioFormat.CHANNEL_OUT_STEREO,
        AudioFormat.ENCODING_PCM_16BIT,
        bufferSize,
        AudioTrack.MODE_STREAM)
    }
  )

  /**
   * release() also calls this directly, so unregister can run twice for one instance.
   */
  @Suppress("unused")
  protected fun finalize() {
    stateHandler.unregister(this)
  }

  private var isPlaying: Boolean = false
  private var isStopped = false
  private var isMuted = trimSettings.isMuted
  private var appIsInForeground = true

  /**
   * The reader is flagged for reset once its source differs from the current overlay's source; the
   * creator yields null when no overlay is set.
   */
  private val overlayPcmData = ResettableValue<CachedAudioReader?>(
    doIfRequiresReset = { it?.source != audioOverlay.audioOverlay?.audioSource },
    doOnReset = { it?.release() },
    creator = {
      audioOverlay.audioOverlay?.audioSource?.let { CachedAudioReader(it) }
    }
  )

  private val pcmDataCache = ValueCache<CachedAudioReader> { it.release() }
  private val compositionPart: VideoCompositionPart?
    get() = videoComposition.getPart(lastPlayedTime)

  /**
   * isValid is true only for a non-null reader on the same source; otherwise the old reader is
   * released through the cache's onRelease before the new one is stored.
   */
  private fun getPcmCache(audioSource: AudioSource): CachedAudioReader {
    // Reuse the cached reader while it reads the same source, otherwise release it and create a new one
    val checker = pcmDataCache.checker
    val cached = pcmDataCache.cachedValue
    checker.isValid = cached != null && cached.source == audioSource
    val owner = checker.cache
    var value = owner.cachedValue
    if (value == null || !checker.isValid) {
      if (value != null) {
        owner.onRelease(value)
      }
      value = CachedAudioReader(audioSource)
      checker.cache.cachedValue = value
    }
    return value
  }


  private val startLock = ReentrantLock(true)
  private var recentlyPlayedTime = 0L

  private var lastPlayedTime = -1L
  private var currentPlayTimeInNanoseconds = 0L

  /**
   * Returns the new global playback position in nanoseconds. A repeated startTime returns the
   * stored position without writing anything. With no part at that time it advances by 1000 ns and
   * writes nothing.
   */
  private fun playAudioAt(track: AudioTrack, startTime: Long = Long.MAX_VALUE): Long {
    if (lastPlayedTime == startTime) {
      return currentPlayTimeInNanoseconds
    }

    lastPlayedTime = startTime

    val part = compositionPart
    if (part == null) {
      return startTime + 1000

    } else {
      val pcmCache = getPcmCache(part.audioSource)
      val overlayAudioData = overlayPcmData.value

      try {
        // bufferSize is in bytes and each 16-bit sample takes 2 bytes. For example, 7056 bytes
        // gives 3528 shorts, which is 1764 stereo frames or 40 ms at 44100 Hz.
        val buffer = ShortArray(bufferSize / 2)
        val overlayBuffer = overlayAudioData?.let { ShortArray(bufferSize / 2) }
        // The global time is mapped into the part's source time; the time that readSamples reaches
        // is mapped back at newStartTime.
        val targetTime = part.toLocalTime(startTime)
        val time = pcmCache.readSamples(
          buffer,
          startTime = targetTime,
          sampleRate = 44100,
          channelCount = 2)

        // mix in the overlay
        if (overlayBuffer != null) {
          overlayAudioData?.let {
            // The overlay is read at the time elapsed since the trim start plus the overlay's own
            // offset. For example, startTime 5 s, clamped start 2 s and offset 1 s read the
            // overlay at 4 s.
            val overlayTargetTime = startTime - trimSettings.clampedStartTime + audioOverlay.startInNanoseconds
            it.readSamples(
              overlayBuffer,
              startTime = overlayTargetTime,
              sampleRate = 44100,
              channelCount = 2
            )
          }
          // The overlay samples are mixed into buffer at audioLevel, and only buffer is written to
          // the track.
          AudioMixer.mix(buffer, overlayBuffer, audioOverlay.audioLevel)
        }

        val newStartTime = part.toGlobalTime(time)
        track.write(buffer, 0, buffer.size)
        return newStartTime
      } catch (ex: Exception) {
        // After a failure the method falls through and returns the unchanged current position.
        ex.printStackTrace()
      }
    }
    return currentPlayTimeInNanoseconds
  }

  private fun setAppIsInForeground(appIsInForeground: Boolean) {
    this.appIsInForeground = appIsInForeground
    updateShouldDecodeAndPlay()
  }

  private fun setMuted(muted: Boolean) {
    this.isMuted = muted
    updateShouldDecodeAndPlay()
  }

  private fun setPlaying(isPlaying: Boolean) {
    this.isPlaying = isPlaying
    updateShouldDecodeAndPlay()
  }

  /**
   * The gate tracks the same three flags through the setters, while the loop below reads the flags
   * directly.
   */
  private var doDecodeAndPlay = DecodeGate(!isMuted && appIsInForeground && isPlaying)

  private fun updateShouldDecodeAndPlay() {
    doDecodeAndPlay.setEnabled(!isMuted && appIsInForeground && isPlaying)
  }

  /**
   * The loop runs at urgent-audio priority for as long as the WaitFlag stays enabled.
   */
  private val audioDecoderRunnable: (WaitFlag) -> Unit = {
    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
    while (it.enabled) {
      val decodeAndPlay = appIsInForeground && !isMuted && isPlaying()

      if (decodeAndPlay) {
        val videoTime = videoPlayState.currentTime
        var playTime = currentPlayTimeInNanoseconds
        // If the audio position drifts more than one buffer's duration from the video time,
        // playback goes on from the video time.
        if (playTime < videoTime - bufferTime || playTime > videoTime + bufferTime) {
          // For example, with a 40 ms bufferTime, audio at 10.05 s against video at 10.00 s
          // restarts playback from 10.00 s.
          playTime = videoTime
        }
        val track = audioTrack.value

        // The track is started on the first pass that has something to play.
        if (track.playState != AudioTrack.PLAYSTATE_PLAYING) {
          track.play()
        }

        // A buffer is written only when the video time has moved since the last write.
        if (videoTime != recentlyPlayedTime) {
          recentlyPlayedTime = videoTime
          currentPlayTimeInNanoseconds = playAudioAt(track, playTime)
        }
      }

      // Between passes the loop waits up to 1000 ms on the monitor while the flag is enabled and
      // waiting; an interrupt just ends the wait early.
      synchronized(it.monitor) {
        if (it.enabled && it.waiting) {
          try {
            (it.monitor as Object).wait(1000)
          } catch (ignore: InterruptedException) {
          }
        }
      }
    }
    audioTrack.reset()
  }

  /**
   * On reset this reopens the gate, releases the track, then stops the loop. The creator starts
   * the thread as soon as it is built.
   */
  private var decoderThread = ResettableValue<LoopThread>(
    doOnReset = {
      doDecodeAndPlay.setEnabled(true)
      audioTrack.reset()
      it.setRunning(false)
    },
    creator = {
      LoopThread("AudioSourceMixPlayer decoder", audioDecoderRunnable).apply {
        start()
      }
    }
  )

  init {
    @Suppress("LeakingThis")
    stateHandler.register(this)
  }

  /**
   * Call when the app is paused
   */
  fun onAppPause() {
    setAppIsInForeground(false)
  }

  /**
   * Call when the app is resumed
   */
  fun onAppResume() {
    setAppIsInForeground(true)
  }

  /**
   * Call when the app is stopped
   */
  fun onAppStop() {
    stop()
  }

  /**
   * Takes over the mute property of [TrimSettings].
   */
  fun onMuteChange() {
    setMuted(trimSettings.isMuted)
  }

  /**
   * Releases all resources
   */
  fun release() {
    // Unregisters first, then stops the thread and releases the readers.
    finalize()
    stop()
  }

  /**
   * Stop the player from playing
   */
  fun pause() {
    // Only clears the playing flag; the decoder thread and its readers stay alive.
    isStopped = false
    setPlaying(false)
  }

  /**
   * Starts/continue playing
   */
  fun play() {
    isStopped = false
    setPlaying(true)
    // The lock serializes the lazy creation of the decoder thread between concurrent play() calls.
    startLock.withLock {
      decoderThread.value
    }
  }

  /**
   * Stop and clean
   */
  fun stop() {
    setPlaying(false)
    isStopped = true

    // Playing is cleared before the thread is reset, and the readers are released only after the
    // thread has been told to stop.
    decoderThread.reset()

    pcmDataCache.releaseValue()
    overlayPcmData.reset()
  }

  /**
   * Sets the stopped flag
   */
  fun setStopped(stopped: Boolean) {
    this.isStopped = stopped
  }

  /**
   * True if the audio data is playing
   */
  fun isPlaying() = isPlaying
  fun isStopped() = isStopped

  companion object {
    const val SAMPLE_RATE = 44100
    const val CHANNEL_COUNT = 2

    /**
     * The minimum AudioTrack buffer in bytes for this format. bufferTime is how long that buffer
     * lasts in stereo at 44100 Hz, and the loop uses it as its drift tolerance.
     */
    internal val bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
    private val bufferTime: Long = CachedAudioReader.calculateDurationInNanos(bufferSize, SAMPLE_RATE, 2)
  }

}
