package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.utils.CachedAudioReader
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.ResettableValue
import ly.img.android.pesdk.utils.WaitFlag
import sync.DecodeGate

class AudioSourcePlayer(shouldPlay: Boolean = true) {

    companion object {
        const val SAMPLE_RATE = 44100
        const val CHANNEL_COUNT = 2


        /**
         * Twice the minimum track buffer size in bytes. Each write sends a ShortArray of
         * bufferSize / 2 shorts, which is exactly bufferSize bytes.
         */
        private val bufferSize = AudioTrack.getMinBufferSize(
            SAMPLE_RATE,
            AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT
        ) * 2
    }

    /**
     * Set a AudioSource which should be played
     */
    var audioSource: AudioSource? = null
        set(value) {
            field = value
            // A new source always starts from time 0 on the decoder's next pass.
            seekTime = 0
            updateShouldDecodeAndPlay()
        }

    /**
     * Controls the current play time
     */
    private var currentGlobalTimeNanoseconds = 0L

    /**
     * Flag for pausen and playing the audio
     */
    var isPlaying = false
        private set(value) {
            field = value
            updateShouldDecodeAndPlay()
        }

    /**
     * Is the App on stage
     */
    private var appIsInForeground = true
        set(value) {
            field = value
            updateShouldDecodeAndPlay()
        }

    /**
     * The reader is released and rebuilt whenever its source is no longer the current audioSource.
     * With no source, the value is null.
     */
    private val pcmPart = ResettableValue<CachedAudioReader?>(
        doIfRequiresReset = { it?.source != audioSource },
        doOnReset = { it?.release() },
        creator = {
            audioSource?.let { CachedAudioReader(it) }
        }
    )

    /**
     * This is a fair lock that serialises the first access to decoderThread.value, so concurrent
     * play() calls do not race to create the loop thread.
     */
    private val startLock = ReentrantLock(true)

    /**
     * This opens the gate for the decoding thread if all precondition are met.
     * The app is in the foreground, audio is set and isPlaying is true.
     */
    private var doDecodeAndPlay = DecodeGate(appIsInForeground && shouldPlay && audioSource != null)

    /**
     * Seek to this time immediately before the next writing of audio is done.
     */
    @Volatile
    private var seekTime = -1L

    /**
     * This implements the decoder loop. Each pass waits at [doDecodeAndPlay] before
     * audio is read and written into the track.
     */
    private val audioDecoderRunnable: (WaitFlag) -> Unit = { flag ->
        val player = AudioTrack(
            AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM
        )
        while (flag.enabled) {
            doDecodeAndPlay.await()
            // While isPlaying is false, the loop does not start the track or write audio.
            if (appIsInForeground && isPlaying) {
                if (player.playState != AudioTrack.PLAYSTATE_PLAYING) {
                    // Start playback if the track is not playing yet.
                    player.play()
                }

                var fromTime = currentGlobalTimeNanoseconds
                // A pending seek is used only once. Setting it back to -1 means later passes
                // continue from the current time.
                if (seekTime >= 0) {
                    fromTime = seekTime
                    seekTime = -1L
                }

                // Read audio and write it direct into the player
                currentGlobalTimeNanoseconds = playAudioAt(player, fromTime)
            }
            // Waits at most 1000 ms, and only while the loop is still enabled and asked to wait.
            synchronized(flag.monitor) {
                if (flag.enabled && flag.waiting) {
                    try {
                        (flag.monitor as Object).wait(1000)
                    } catch (e: InterruptedException) {
                        // ignore
                    }
                }
            }
        }
        player.flush()
        player.release()
        pcmPart.reset()
    }

    private var decoderThread = ResettableValue<LoopThread>(
        doOnReset = {
            doDecodeAndPlay.setEnabled(true)
            it.setRunning(false)
        },
        creator = {
            LoopThread("AudioSourcePlayer decoder", audioDecoderRunnable).apply { start() }
        }
    )

    init {
        if (shouldPlay) {
            play()
        }
    }

    /**
     * Read audio from [pcmPart] at given time [fromTime] and write it to  [player]
     */
    private fun playAudioAt(player: AudioTrack, fromTime: Long = Long.MAX_VALUE): Long {
        // Any exception keeps the current play time unchanged. With no reader, silence is written
        // and -1 is returned.
        return try {
            val samples = ShortArray(bufferSize / 2)
            val duration: Long =
                pcmPart.value?.let { reader ->
                    val format = reader.source.fetchFormatInfo()
                    if (format != null) {
                        reader.readSamples(
                            samples,
                            if (fromTime > format.durationInNanoseconds) 0 else fromTime,
                            SAMPLE_RATE,
                            CHANNEL_COUNT
                        )
                    } else {
                        // Without format info, silence is written and the time still advances by
                        // one buffer's duration.
                        samples.fill(0)
                        fromTime + CachedAudioReader.getBufferDurationInNanos(samples, SAMPLE_RATE, CHANNEL_COUNT)
                    }
                } ?: -1L

            player.write(samples, 0, samples.size)
            duration
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: currentGlobalTimeNanoseconds
    }

    /**
     * Update [doDecodeAndPlay] by some preconditions
     * @see DecodeGate
     */
    private fun updateShouldDecodeAndPlay() {
        doDecodeAndPlay.setEnabled(
            appIsInForeground && isPlaying && audioSource != null
        )
    }

    fun onAppPause() {
        appIsInForeground = false
    }

    fun onAppResume() {
        appIsInForeground = true
    }

    fun onAppStop() {
        stop()
    }

    fun pause() {
        isPlaying = false
    }

    fun play() {
        isPlaying = true
        startLock.withLock {
            decoderThread.value
        }
    }

    fun stop() {
        isPlaying = false
        // Stops the decoder on a background thread.
        Thread {
            startLock.withLock {
                if (!isPlaying) decoderThread.reset()
            }
        }.start()
    }
}
