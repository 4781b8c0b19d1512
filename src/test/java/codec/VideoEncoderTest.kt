/*
 * Checks that VideoEncoder.prepare throws when Robolectric offers no AVC encoder; the 20 s timeout
 * fails the test if it blocks instead.
 */
package codec

import android.media.MediaFormat
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoEncoderTest {
  @Test(timeout = 20_000)
  fun noEncoderEndsWithAnError() {
    assertThrows(Exception::class.java) {
      VideoEncoder.prepare(320, 240, 1_000_000, 30, 1, MediaFormat.MIMETYPE_VIDEO_AVC, false)
    }
  }
}
