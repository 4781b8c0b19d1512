/*
 * Runs an AudioMixEncoder over a one-part composition of a 2 s clip that the media extractor
 * shadow describes by its format alone. It encodes through a shadowed AAC codec into a Muxer that
 * writes a temporary file. The test then checks that the output stops at the end of the encoder's
 * range, although the seek and the video end time reach further. The calls run in order: start,
 * seekTo, poll isDone, cancel, finishInput, and release the muxer before the file length is read.
 */
package audio.encode

import android.media.MediaFormat
import android.net.Uri
import composition.VideoPart
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import media.AudioCodec
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioMixEncoderTest {
  @get:Rule
  val folder = TemporaryFolder()

  @Test(timeout = 30_000)
  fun theBufferReachingTheEndOfTheRangeEndsTheStream() {
    // Model times are in nanoseconds, while MediaFormat durations are in microseconds.
    val second = 1_000_000_000L
    val uri = Uri.parse("file:///videos/clip.mp4")
    val format = MediaFormat.createVideoFormat("video/avc", 320, 240)
    format.setLong(MediaFormat.KEY_DURATION, 2_000_000L)
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null), format, ByteArray(0))
    val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList())
    stateHandler.getStateModel(VideoCompositionSettings::class.java).addCompositionPart(VideoPart(VideoSource.create(uri)))
    stateHandler.getStateModel(VideoState::class.java).setVideoEndTime(2 * second)

    val file = folder.newFile("audio.mp4")
    val muxer = Muxer(Uri.fromFile(file))
    // Robolectric's default codec copies each 512-byte input buffer to the output
    val codec = AudioCodec(codec.AudioEncoder.createEncoder(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 2)))
    // The range is 0 to one second. At 2902 µs per buffer, 344 buffers end at 998,288 µs, short of
    // a second, and the 345th reaches 1,001,190 µs, so 345 buffers are written.
    val encoder = AudioMixEncoder(stateHandler, muxer, codec, 0L, second)
    encoder.start()
    encoder.seekTo(2 * second)
    // The loop has no bound of its own; the test's 30 s timeout ends it if the encoder never
    // finishes.
    while (!encoder.isDone()) Thread.sleep(5)
    encoder.cancel()
    encoder.finishInput()
    muxer.release()

    // 256 stereo samples (2902 µs) per buffer: the 345th reaches 1 s and ends the stream, though
    // the seek asked for more
    assertEquals(345L * 512, file.length())
  }
}
