/*
 * Tests VideoCompositionSettings, TrimSettings and VideoState on compositions of clips that the
 * media extractor shadow describes only by format and duration. composition builds a 3 s part
 * followed by a 5 s part. The tests cover part offsets and linking, part lookup with the trim and
 * loop flags, the trim's minimum length, and playback that loops inside the trim.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import composition.VideoPart;
import ly.img.android.pesdk.backend.decoder.VideoSource;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

@RunWith(RobolectricTestRunner.class)
public class VideoCompositionTest {
    /**
     * Model times are in nanoseconds. video takes microseconds, so 3_000_000 µs equals 3 * SECOND.
     */
    private static final long SECOND = 1_000_000_000L;

    /** A video whose track the media shadow serves. */
    private static VideoSource video(String name, long durationInUs) {
        Uri uri = Uri.parse("file:///videos/" + name);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, durationInUs);
        // With no sample data, the shadow serves only the track format, which is enough to give
        // the source its duration.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null), format, new byte[0]);
        return VideoSource.create(uri);
    }

    /**
     * The two parts span 0 to 3 s and 3 to 8 s.
     */
    private static StateHandler composition() {
        StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList());
        VideoCompositionSettings settings = stateHandler.getStateModel(VideoCompositionSettings.class);
        settings.addCompositionPart(new VideoPart(video("first.mp4", 3_000_000L)));
        settings.addCompositionPart(new VideoPart(video("second.mp4", 5_000_000L)));
        return stateHandler;
    }

    @Test
    public void compositionOfTwoVideosHasTwoPartsOneAfterTheOther() {
        VideoCompositionSettings settings = composition().getStateModel(VideoCompositionSettings.class);

        assertEquals(2, settings.getParts().size());
        assertEquals(8 * SECOND, settings.getTotalDuration());
        assertEquals(3 * SECOND, settings.getParts().get(1).getOffset());
        assertSame(settings.getParts().get(1), settings.getParts().get(0).getNextPart());
        // With both flags false, 4 s falls inside the second part, which starts at its 3 s offset.
        assertSame(settings.getParts().get(1), settings.getPart(4 * SECOND, 0, false, false));
    }

    @Test
    public void trimLimitsThePlayRangeAndKeepsTheMinimumLength() {
        StateHandler stateHandler = composition();
        VideoCompositionSettings settings = stateHandler.getStateModel(VideoCompositionSettings.class);
        TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);

        // The end is set first, so the start is limited against the new end. A start of 2 s would
        // leave no length, so it moves back to 2 s - 0.5 s = 1.5 s.
        trim.setEndTimeLimited(2 * SECOND);
        trim.setStartTimeLimited(2 * SECOND);
        // the start keeps the minimal length (0.5 s) before the end
        assertEquals(2 * SECOND, trim.getClampedTime());
        assertEquals(3 * SECOND / 2, trim.getClampedStartTime());

        // a time after the trimmed end shows nothing, unless the playback loops into the range
        assertNull(settings.getPart(4 * SECOND, 0, false, false));
        // Only the first part, 0 to 3 s, overlaps the trimmed range of 1.5 to 2 s, so the looping
        // lookup lands in it.
        assertSame(settings.getParts().get(0), settings.getPart(4 * SECOND, 0, true, false));
        // the whole composition is still there
        assertSame(settings.getParts().get(1), settings.getPart(4 * SECOND, 0, false, true));
    }

    @Test
    public void loopingLookupInACompositionOfNoLengthFindsItsPart() {
        StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList());
        VideoCompositionSettings settings = stateHandler.getStateModel(VideoCompositionSettings.class);
        // The total duration here is zero, and a looping lookup still has to return this single
        // part rather than none.
        settings.addCompositionPart(new VideoPart(video("empty.mp4", 0L)));
        assertSame(settings.getParts().get(0), settings.getPart(SECOND, 0, true, true));
    }

    @Test
    public void playingRunsThePositionOnLoopingWithinTheTrimAndPausingHoldsIt() throws Exception {
        StateHandler stateHandler = composition();
        // The trim of 2 to 4 s crosses the border between the parts at 3 s.
        stateHandler.getStateModel(TrimSettings.class).setStartTimeLimited(2 * SECOND);
        stateHandler.getStateModel(TrimSettings.class).setEndTimeLimited(4 * SECOND);
        VideoState state = stateHandler.getStateModel(VideoState.class);
        // The position starts 1 ms before the trim end, so 20 ms of play runs past 4 s. It is
        // expected to wrap to just after the trim start, between 2 s and 3 s.
        state.setPosition(4 * SECOND - 1_000_000L);
        state.startVideo();
        Thread.sleep(20);
        long position = state.getPlaybackPosition();
        assertTrue(position > 2 * SECOND && position < 3 * SECOND);

        // After stopping, the position is expected to hold still across the next sleep.
        state.stopVideo();
        long held = state.getPlaybackPosition();
        Thread.sleep(20);
        assertEquals(held, state.getPlaybackPosition());
    }
}
