/*
 * Checks that a loaded video reaches the screen through the video composition operation.
 * Robolectric's media shadows serve a two-second 160 by 120 track and a first frame for a
 * temporary file, and the editor is started on that file. The test then checks that the
 * composition operation heads the preview's chain and that the composition's single part uses the
 * very source object that LoadState holds. Last, it gives the preview a surface, pumps the GL
 * thread and the main looper, and expects playback and interaction to be ready.
 */
package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.ThreadUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void videoEditorPreviewsTheLoadedVideoThroughTheComposition() throws Exception {
        File video = folder.newFile("clip.mp4");
        Uri uri = Uri.fromFile(video);
        // the media shadows serve the video's track and its first frame
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 160, 120);
        // KEY_DURATION is in microseconds, so 2,000,000 is two seconds.
        format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        // The data source is built from the same Uri the editor will open, so the extractor shadow
        // serves this track for it. The empty array gives the track no sample bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null), format, new byte[0]);
        // Frame at time 0: the bitmap matches the track's 160 by 120 size.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), uri, 0L, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));

        PhotoEditorActivity editor = EditorLauncher.startVideo(video);
        StateHandler stateHandler = editor.getStateHandler();
        EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
        assertEquals(RoxVideoCompositionOperation.class, showState.getRoxOperations()[0]);
        VideoCompositionSettings composition = stateHandler.getStateModel(VideoCompositionSettings.class);
        assertEquals(1, composition.getParts().size());
        // assertSame, not assertEquals: the part must share LoadState's source object, not hold an
        // equal copy.
        assertSame(stateHandler.getStateModel(LoadState.class).getVideoSource(), composition.getParts().get(0).getSource());

        EditorLauncher.setPreviewSurface(editor, true);
        for (int frame = 0; frame < 3; frame++) {
            // Queuing an empty event and waiting up to 5000 ms for it means every GL task queued
            // earlier has run. Idling the main looper then handles what those tasks posted back.
            // Three rounds let work started in one round finish in a later one.
            ThreadUtils.getGlThread().queueEventAndWait(5000, () -> { });
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the operation set itself up and handed the screen a frame of the video
        assertTrue(stateHandler.getStateModel(VideoState.class).isPlaying());
        assertTrue(showState.isReadyForInteraction());
        // a playing video renders frame after frame: take the surface back to end that
        EditorLauncher.setPreviewSurface(editor, false);
    }
}
