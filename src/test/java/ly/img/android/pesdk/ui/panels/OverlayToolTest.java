/*
 * Drives the overlay tool of the editor under Robolectric and checks that picks made in its lists
 * reach OverlaySettings and the GL calls that RecordingGLES20 records. pickGoldenMultiply opens
 * the tool on a fresh photo, picks an overlay and a blend mode through the UI, then zeroes the
 * recorder's blend counters, so later assertions count only draws made after the picks. idle and
 * render hand work back and forth between the main looper and the GL thread. The first test checks
 * the preview; the second has no preview surface and lets a save run the export chain.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import app.fonts.OverlayAsset;
import app.option.NamedOption;
import blend.BlendMode;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.utils.ThreadUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class OverlayToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs every task already queued on the paused main looper, so click and state callbacks land
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void render() throws Exception {
        // Each round waits for an empty task on the GL thread, which returns only once the GL work
        // queued before it has run, then drains the main looper; three rounds let work that one
        // side posts to the other, and what that queues in turn, also run.
        for (int frame = 0; frame < 3; frame++) {
            ThreadUtils.getGlThread().queueEventAndWait(5000, () -> { });
            idle();
        }
    }

    private static void pick(OverlayToolPanel panel, int list, List<? extends NamedOption> options, String id) {
        // Linear scan for the option's adapter position; an id that is not in the list runs past
        // the end and get throws.
        int position = 0;
        while (!options.get(position).getIdentifier().equals(id)) position++;
        RecyclerView view = panel.getView().findViewById(list);
        // Scrolling first makes the RecyclerView bind a holder for the position, which
        // findViewHolderForAdapterPosition needs to return it.
        view.scrollToPosition(position);
        idle();
        view.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content).performClick();
        idle();
    }

    private PhotoEditorActivity editor;
    private OverlayToolPanel panel;
    private UiConfigOverlay config;
    private OverlaySettings settings;

    /**
     * Opens the overlay tool on an 80 x 60 photo and picks the golden overlay and multiply.
     */
    private void pickGoldenMultiply(boolean preview) throws Exception {
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 80, 60, Color.TRANSPARENT);
        editor = EditorLauncher.start(photo);
        // Without a preview surface the preview draws nothing, so only the export can reach the
        // recorder.
        if (preview) EditorLauncher.setPreviewSurface(editor, true);
        UiStateMenu menu = editor.getStateHandler().getStateModel(UiStateMenu.class);
        menu.pushToolById("imgly_tool_overlay");
        idle();
        assertEquals("imgly_tool_overlay", EditorLauncher.openTool(editor));
        panel = (OverlayToolPanel) menu.getCurrentToolPanel();
        config = editor.getStateHandler().getStateModel(UiConfigOverlay.class);
        settings = editor.getStateHandler().getStateModel(OverlaySettings.class);
        pick(panel, R.id.option_list, config.getOverlays(), "imgly_overlay_golden");
        pick(panel, R.id.blend_mode_list, config.getBlendModes(), BlendMode.MULTIPLY.name());
        // Reset after the picks so the draws they caused are not counted; -1 matches no ordinal,
        // so a stale mode cannot pass the checks.
        RecordingGLES20.blendDraws = 0;
        RecordingGLES20.blendMode = -1;
    }

    @Test
    public void pickedOverlayBlendModeAndIntensityReachTheOverlayLayerAndNoneRemovesIt() throws Exception {
        pickGoldenMultiply(true);
        assertEquals("imgly_overlay_golden", settings.getOverlayAsset().getAssetId());
        assertEquals(BlendMode.MULTIPLY, settings.getBlendMode());

        // the user drags the slider to 30 %; the picked overlay shows the value
        AdjustSlider slider = panel.getView().findViewById(R.id.intensity_slider);
        // The slider's track is inset 8 dp on each side, converted here to pixels by the screen
        // density.
        float margin = 8 * slider.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at 30 % of the track sets the value; with density 1 and a 200 px
        // wide slider the x is 8 + 0.3 × 184 = 63.2, with y 5 inside the slider.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, margin + 0.3f * (slider.getWidth() - 2 * margin), 5, 0));
        idle();
        assertEquals(0.3f, settings.getIntensity(), 1e-4f);
        RecyclerView overlays = panel.getView().findViewById(R.id.option_list);
        // The holder at adapter position 1 is the picked golden overlay, whose value label shows
        // the intensity as a percentage.
        TextView value = overlays.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.value);
        assertEquals("30%", value.getText().toString());

        render();
        assertEquals(BlendMode.MULTIPLY.ordinal(), RecordingGLES20.blendMode);
        // The intensity reaches the blend shader as all four components of u_color.
        assertArrayEquals(new float[]{0.3f, 0.3f, 0.3f, 0.3f}, RecordingGLES20.uniforms.get("u_color"), 1e-4f);

        pick(panel, R.id.option_list, config.getOverlays(), OverlayAsset.NONE.getAssetId());
        assertEquals(OverlayAsset.NONE, settings.getOverlayAsset());
        // Cleared again so the count after render covers only frames drawn with no overlay.
        RecordingGLES20.blendDraws = 0;
        render();
        assertEquals(0, RecordingGLES20.blendDraws);
    }

    @Test
    public void theExportBlendsTheOverlay() throws Exception {
        // no preview draws: the blend comes from the export chain
        pickGoldenMultiply(false);
        editor.findViewById(R.id.editor_accept).performClick(); // leaves the tool
        idle();
        editor.findViewById(R.id.editor_accept).performClick(); // saves
        // Polls for up to ten seconds of wall time, sleeping 10 ms and draining the main looper on
        // each pass, because the save runs on other threads and finishes the activity only when
        // done.
        for (long end = System.currentTimeMillis() + 10000; !editor.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
        }
        assertTrue(editor.isFinishing());
        // The counters were zeroed after the picks, so these draws and this mode come from the
        // export made by the save.
        assertTrue(RecordingGLES20.blendDraws > 0);
        assertEquals(BlendMode.MULTIPLY.ordinal(), RecordingGLES20.blendMode);
    }
}
