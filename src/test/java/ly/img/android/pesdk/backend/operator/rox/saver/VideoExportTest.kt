/*
 * Exports videos through the editor with Robolectric's media codecs standing in for the device's
 * encoders. An AVC encoder is registered that takes its input from a surface, along with an AAC
 * encoder. Both copy input to output, and both record what the tests inspect: the configured video
 * format, and the count of audio samples equal to a marker tone. Clips are empty extractor tracks
 * of one second at 10 frames a second. The tests check the output's size, the playback time of the
 * last rendered frame, the number of text-box uploads, and that the result Uri names out/clip.mp4.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.app.Activity
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.view.Surface
import android.view.View
import android.widget.EditText
import app.editor.intent.EditorLauncher
import app.editor.intent.PhotoEditorActivity
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VideoExportTest.SurfaceInputCodec::class])
class VideoExportTest {
  /**
   * Robolectric's codec, with an input surface (one of a texture) for the video encoder.
   */
  @Implements(MediaCodec::class)
  class SurfaceInputCodec : ShadowMediaCodec() {
    @Implementation
    protected fun createInputSurface(): Surface = Surface(SurfaceTexture(1))
  }

  @get:Rule
  val folder = TemporaryFolder()

  /**
   * Registers a track for the Uri's data source, so the extractor serves it when the editor opens
   * that file.
   */
  private fun track(uri: Uri, format: MediaFormat, data: ByteArray) =
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null), format, data)

  /**
   * Per test instance; filled when the editor configures the AVC encoder and read by the size
   * assertions.
   */
  private var videoFormat: MediaFormat? = null
  /**
   * Counts TONE samples seen by the AAC encoder.
   */
  private val overlaySamples = AtomicInteger()

  /**
   * The device's encoders: an AVC encoder fed by a surface, and the AAC encoder; Robolectric's
   * codecs copy their input to their output.
   */
  private fun registerEncoders() {
    // The codec list advertises an encoder with High profile at level 4, up to 1920 by 1080,
    // taking surface input.
    ShadowMediaCodecList.addCodec(
      MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true).setCapabilities(
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
          .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
          .setIsEncoder(true)
          .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
            level = MediaCodecInfo.CodecProfileLevel.AVCLevel4
          }))
          .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface))
          .build()
      ).build()
    )
    ShadowMediaCodec.addEncoder("avc.encoder", ShadowMediaCodec.CodecConfig(64, 64, object : ShadowMediaCodec.CodecConfig.Codec {
      override fun process(input: ByteBuffer, output: ByteBuffer) {
        // Copies the input bytes to the output unchanged.
        output.put(input)
      }

      override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: android.media.MediaCrypto?, flags: Int) {
        // Keeps the format the encoder was configured with, so tests can read the output width and
        // height.
        videoFormat = format
      }
    }))
    ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(4096, 4096) { input, output ->
      val samples = input.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer()
      while (samples.hasRemaining()) if (samples.get() == TONE) overlaySamples.incrementAndGet()
      output.put(input)
    })
  }

  /** A silent video of a second at 10 frames a second. */
  private fun clip(name: String, width: Int = 320, height: Int = 240): File = folder.newFile(name).also {
    track(Uri.fromFile(it), MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
      // Duration in microseconds: one second. At 10 frames a second, frames fall at 0, 0.1, … 0.9
      // s.
      setLong(MediaFormat.KEY_DURATION, 1_000_000L)
      setInteger(MediaFormat.KEY_FRAME_RATE, 10)
    }, ByteArray(0))
  }

  /** Save on the main menu; the editor hands back the file, out/clip.mp4. */
  private fun save(editor: PhotoEditorActivity): File {
    editor.stateHandler.getStateModel(SaveSettings::class.java).apply {
      outputFolder = File(folder.root, "out").path
      outputName = "clip"
    }
    editor.findViewById<View>(R.id.editor_accept)!!.performClick()
    val end = System.currentTimeMillis() + 20_000
    while (!editor.isFinishing && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
    assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
    // The output name "clip" gains the .mp4 extension, and the result Uri must name that file.
    val file = File(folder.root, "out/clip.mp4")
    assertEquals(Uri.fromFile(file), shadowOf(editor).resultIntent.data)
    return file
  }

  @Test(timeout = 30_000)
  fun exportingAShortVideoWithAnAudioOverlayWritesAnMp4ThroughTheEncoders() {
    registerEncoders()
    // A tone for the overlay.
    val sound = Uri.parse("file:///sounds/tone.wav")
    // Registers sound under this Uri with the TONE marker value.
    EditorLauncher.registerSound(sound, TONE)

    val editor = EditorLauncher.startVideo(clip("clip.mp4"))
    val stateHandler = editor.stateHandler
    stateHandler.getStateModel(AudioOverlaySettings::class.java).apply {
      audioOverlay = EditorLauncher.audioAsset(sound)
      // Full level, so the overlay is mixed into the encoded sound.
      audioLevel = 1f
    }

    // The composition (which the preview makes, with no surface here) trimmed to its first 0.6 s.
    stateHandler.getStateModel(VideoCompositionSettings::class.java).parts
    // 600,000,000 ns is 0.6 s. With frames every 0.1 s, the test expects the last rendered frame
    // at 0.5 s, so the frame at the end time itself is not rendered.
    stateHandler.getStateModel(TrimSettings::class.java).setEndTimeLimited(600_000_000L)

    val file = save(editor)
    // The encoder is configured at the clip's 320 by 240, not the registered 1920 by 1080 limit.
    assertEquals(320, videoFormat!!.getInteger(MediaFormat.KEY_WIDTH))
    assertEquals(240, videoFormat!!.getInteger(MediaFormat.KEY_HEIGHT))
    // The video operation rendered the frames of the trimmed range, the last at 0.5 s.
    assertEquals(500_000_000L, stateHandler.getStateModel(VideoState::class.java).playbackTime)
    // The encoded sound holds the overlay, since the video has none.
    assertTrue(overlaySamples.get() > 0)
    // Each counted sample is a 2-byte short copied to the encoder's output, so the file is at
    // least twice the count in bytes.
    assertTrue(file.length() >= overlaySamples.get() * 2L)
  }

  @Test(timeout = 30_000)
  @Config(shadows = [ExportTest.Uploads::class])
  fun aTextIsDrawnOnlyInTheFramesWithinItsStartAndEnd() {
    registerEncoders()
    val editor = EditorLauncher.startVideo(clip("clip.mp4"))
    val stateHandler = editor.stateHandler
    // Read before the text tool is opened, as in the first test.
    stateHandler.getStateModel(VideoCompositionSettings::class.java).parts
    stateHandler.getStateModel(UiStateMenu::class.java).pushToolById("imgly_tool_text")
    shadowOf(Looper.getMainLooper()).idle()
    editor.findViewById<EditText>(R.id.imgly_text_input)!!.setText("Hello")
    editor.findViewById<View>(R.id.editor_accept)!!.performClick() // adds the text
    shadowOf(Looper.getMainLooper()).idle()
    // The text shows from 0.4 s to 0.7 s, as the sprite-duration tool sets it.
    (stateHandler.getStateModel(LayerListSettings::class.java).currentLayer as TextLayerSettings).apply {
      startTimeInNano = 400_000_000L
      // The start is set through a property and the end through a setter; 0.4 s to 0.7 s spans the
      // frames at 0.4, 0.5 and 0.6 s.
      setEndTimeInNano(700_000_000L)
    }
    editor.findViewById<View>(R.id.editor_accept)!!.performClick() // leaves its options
    shadowOf(Looper.getMainLooper()).idle()
    // Drops uploads made while adding the text, so only frames rendered by the export are counted.
    ExportTest.Uploads.bitmaps.clear()

    save(editor)
    // Each frame that draws the text uploads its box (the clip's frames upload none): those at
    // 0.4, 0.5 and 0.6 s.
    assertEquals(3, ExportTest.Uploads.bitmaps.size)
  }

  @Test(timeout = 30_000)
  fun savingACompositionOfTwoClipsWritesOneMp4OfTheirJoinedLength() {
    registerEncoders()
    // The second clip is 640 by 360, yet the output width asserted below is 320, the first clip's
    // size.
    val editor = EditorLauncher.startComposition(clip("first.mp4"), clip("second.mp4", 640, 360))
    val stateHandler = editor.stateHandler
    assertEquals(2, stateHandler.getStateModel(VideoCompositionSettings::class.java).parts.size)

    val file = save(editor)
    assertTrue(file.length() > 0)
    assertEquals(320, videoFormat!!.getInteger(MediaFormat.KEY_WIDTH))
    // The frames of both clips were rendered, the last at 1.9 s.
    assertEquals(1_900_000_000L, stateHandler.getStateModel(VideoState::class.java).playbackTime)
  }

  companion object {
    /**
     * Sample value written by the registered sound and counted by the AAC encoder shadow.
     */
    private const val TONE: Short = 1234
  }
}
