/*
 * Checks that the video info reader reports the duration registered for a path with Robolectric's
 * shadow media player.
 */
package video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoReaderTest {
    @Test
    public void readsDuration() throws Exception {
        // Registers a 4200 ms duration for this path, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/clip.mp4"), new ShadowMediaPlayer.MediaInfo(4200, 0));
        // The path must match the registered data source exactly for the shadow to find it.
        assertEquals(Integer.valueOf(4200), VideoInfoReader.INSTANCE.readVideoInfo("/clip.mp4").getDuration());
    }
}
