/*
 * Drives the editor's brush tool under Robolectric. Each test writes a photo to a temporary
 * folder, starts the editor on it and opens the brush tool from the main menu. It then taps
 * options, drags over the preview and checks the BrushSettings painting, the layer list and, in
 * the GL tests, what RecordingGLES20 recorded. Touches are real MotionEvents sent to the preview
 * and the sliders, and each tap or drag is followed by a main-looper idle so posted work settles
 * before assertions. openTool sets the editor and brush fields, so it must run before any other
 * helper.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import app.option.BaseOption;
import app.option.ModeImageOption;
import brush.Brush;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.utils.ThreadUtils;
import painting.PaintChunk;

/**
 * The brush tool and the colour pipette, opened from the main menu of the running editor.
 */
@RunWith(RobolectricTestRunner.class)
public class BrushToolTest {
    /**
     * A fresh folder for each test holds the written photo, and JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both fields are set by openTool, so every test calls it before using any other helper.
     */
    private PhotoEditorActivity editor;
    private BrushSettings brush;

    /**
     * The default size is 200 x 100, and the relative-coordinate checks in the first test divide
     * by these same numbers.
     */
    private void openTool() throws Exception {
        openTool(200, 100);
    }

    private void openTool(int width, int height) throws Exception {
        // A transparent photo of the given size; its pixel size sets the image coordinate space
        // that drag maps back into.
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), width, height, Color.TRANSPARENT);
        editor = EditorLauncher.start(photo);
        brush = editor.getStateHandler().getStateModel(BrushSettings.class);
        // Taps the main-menu entry labelled Brush, and the assertion checks that the brush tool is
        // the one now open.
        click(editor.findViewById(R.id.option_list), "Brush");
        assertEquals("imgly_tool_brush", EditorLauncher.openTool(editor));
    }

    /**
     * Advances Robolectric's paused main looper by one second of virtual time and runs everything
     * posted and due in that span, such as layout after a scroll or state events after a click.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Looks the id up in the currently open tool panel on each call, because opening the colour
     * tool or accepting it swaps the panel whose views are searched.
     */
    private View panel(int id) {
        return editor.getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolPanel().getView().findViewById(id);
    }

    /**
     * Taps the item of the list with the label, or of the kind for a label of null.
     */
    private void click(RecyclerView list, String label, int... kind) {
        // Scans adapter items rather than views, so items off screen are found too; a matching
        // item is scrolled into view before its child can be tapped.
        OptionAdapter adapter = (OptionAdapter) list.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            BaseOption option = (BaseOption) adapter.getItem(position);
            // A non-null label is compared with the option label. A null label casts the item to
            // ModeImageOption and compares its kind with the first extra argument, so at least one
            // kind must be passed in that case.
            if (label != null ? label.equals(option.getLabel()) : ((ModeImageOption) option).getKind() == kind[0]) {
                list.scrollToPosition(position);
                idle();
                // After scrolling, each child is mapped back to its adapter position, because
                // child index and adapter position differ once the list has scrolled.
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (list.getChildAdapterPosition(list.getChildAt(i)) == position) {
                        list.getChildAt(i).findViewById(R.id.content).performClick();
                        idle();
                        return;
                    }
                }
            }
        }
        // Reached when no item matches, or when the matching item has no laid-out child; for
        // lookups by kind the message reads "no item null".
        throw new AssertionError("no item " + label);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, and the event carries one pointer and no
        // meta state. It is recycled after dispatch to return it to the MotionEvent pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags a finger over the preview through the points (view coordinates) and gives them in
     * image coordinates.
     */
    private float[] drag(float... points) {
        View preview = editor.findViewById(R.id.editor_preview);
        for (int i = 0; i < points.length; i += 2) {
            // The first pair is sent as DOWN, the last pair as UP and any pairs between as MOVE.
            // With a single pair only DOWN is sent, because the DOWN test comes first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(preview, action, points[i], points[i + 1]);
        }
        idle();
        // Mapping a clone leaves the caller's view points intact. The inverted combined transform
        // turns preview coordinates into image pixel coordinates, index for index.
        float[] image = points.clone();
        editor.getStateHandler().getStateModel(EditorShowState.class).getCombinedTransform().obtainInverted().mapPoints(image);
        return image;
    }

    /**
     * Paints a stroke from the middle of the preview by (dx, dy) and lets the preview draw it.
     */
    private void stroke(float dx, float dy) throws Exception {
        EditorShowState showState = editor.getStateHandler().getStateModel(EditorShowState.class);
        // Starts at the centre of the crop rectangle and passes through the halfway point to the
        // end, which gives a three-point stroke.
        float x = showState.getCropRect().centerX(), y = showState.getCropRect().centerY();
        drag(x, y, x + dx / 2, y + dy / 2, x + dx, y + dy);
        for (int frame = 0; frame < 3; frame++) {
            // Each empty task returns only after the GL thread has run the work queued before it,
            // and the idle that follows runs the main thread's posted work; three rounds give the
            // preview time to draw the new stroke.
            ThreadUtils.getGlThread().queueEventAndWait(5000, () -> { });
            idle();
        }
    }

    /**
     * The last stroke's stamps were drawn, the last at its end.
     */
    private void assertLastStrokeDrawn() {
        // The newest chunk's points come back as a flat x, y array, and its last pair is the
        // stroke's end.
        float[] points = brush.getPainting().getPaintChunks().get(brush.getPainting().getPaintChunks().size() - 1).getPoints().toArray();
        assertTrue(RecordingGLES20.stamps.size() > 0);
        float[] last = RecordingGLES20.stamps.get(RecordingGLES20.stamps.size() - 1);
        // The last stamp recorded by the shadow must lie within 0.01 of that end point, so a
        // stroke that was only partly drawn fails here.
        assertEquals(points[points.length - 2], last[0], 0.01f);
        assertEquals(points[points.length - 1], last[1], 0.01f);
    }

    private void slide(String label) {
        click((RecyclerView) panel(R.id.option_list), label);
        AdjustSlider slider = (AdjustSlider) panel(R.id.brush_slider);
        // A press and release at three quarters of the slider width sets the value at that spot;
        // the test later requires only that size is above 0.05 and hardness above 0.5.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() * 0.75f, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * 0.75f, slider.getHeight() / 2f);
    }

    @Test
    public void aStrokeIsOneChunkThatUndoRemovesAndRedoBringsBack() throws Exception {
        openTool();
        slide("Size");
        float size = ((AdjustSlider) panel(R.id.brush_slider)).getValue();
        slide("Hardness");
        float hardness = ((AdjustSlider) panel(R.id.brush_slider)).getValue();
        assertTrue(size > 0.05f && hardness > 0.5f);
        // Color opens a nested tool, and choosing Red there and accepting returns to the brush
        // tool with that colour set.
        click((RecyclerView) panel(R.id.option_list), "Color");
        assertEquals("imgly_tool_brush_color", EditorLauncher.openTool(editor));
        click((RecyclerView) panel(R.id.option_list), "Red");
        editor.findViewById(R.id.editor_accept).performClick();
        idle();
        assertEquals("imgly_tool_brush", EditorLauncher.openTool(editor));

        EditorShowState showState = editor.getStateHandler().getStateModel(EditorShowState.class);
        // Three view points starting at the crop centre; image holds the same points in image
        // pixels, for comparison with the stored chunk.
        float[] image = drag(showState.getCropRect().centerX(), showState.getCropRect().centerY(),
                showState.getCropRect().centerX() + 40, showState.getCropRect().centerY() + 20,
                showState.getCropRect().centerX() + 60, showState.getCropRect().centerY() - 10);

        assertEquals(1, brush.getPainting().getPaintChunks().size());
        PaintChunk chunk = brush.getPainting().getPaintChunks().get(0);
        // The chunk's brush must carry the slider values read above and the colour constant the
        // test expects for Red.
        assertEquals(new Brush(size, hardness, 0xffe75050), chunk.getBrush());
        float[] relative = new float[image.length];
        // Stored points are relative to the 200 x 100 photo, so for example an image point at x =
        // 150, y = 25 becomes 0.75, 0.25.
        for (int i = 0; i < image.length; i += 2) {
            relative[i] = image[i] / 200f;
            relative[i + 1] = image[i + 1] / 100f;
        }
        float[] points = chunk.getPoints().toArray();
        for (int i = 0; i < relative.length; i++) {
            assertEquals(Arrays.toString(points), relative[i], points[i], 0.001f);
        }

        // The quick option of kind 3 is expected to remove the only chunk, and kind 2 to restore
        // it as the same object rather than a copy.
        click((RecyclerView) panel(R.id.quick_option_list), null, 3);
        assertEquals(0, brush.getPainting().getPaintChunks().size());
        click((RecyclerView) panel(R.id.quick_option_list), null, 2);
        assertEquals(1, brush.getPainting().getPaintChunks().size());
        assertSame(chunk, brush.getPainting().getPaintChunks().get(0));
    }

    @Test
    public void thePipetteTakesTheColourUnderItForTheBrush() throws Exception {
        openTool();
        click((RecyclerView) panel(R.id.option_list), "Color");
        click((RecyclerView) panel(R.id.option_list), "Pick");
        LayerListSettings layers = editor.getStateHandler().getStateModel(LayerListSettings.class);
        ColorPipetteState pipette = editor.getStateHandler().getStateModel(ColorPipetteState.class);
        // Opening Pick makes the pipette state the current layer, so touches on the preview move
        // the pipette instead of painting.
        assertSame(pipette, layers.getCurrentLayer());

        // the screen around the pipette, as the preview's screen pass hands it over
        int[] pixels = new int[9 * 9];
        Arrays.fill(pixels, 0xff2040c0);
        // A 9 x 9 buffer of a single colour means the sampled colour is the same wherever the
        // pipette lands.
        pipette.updateBitmap(pixels, 9, 9);
        EditorShowState showState = editor.getStateHandler().getStateModel(EditorShowState.class);
        float[] image = drag(showState.getCropRect().centerX(), showState.getCropRect().centerY(),
                showState.getCropRect().centerX() + 30, showState.getCropRect().centerY() + 10);

        // drag returns image coordinates, and the pipette position must equal its end point, which
        // sits at indices 2 and 3 of the two-point drag.
        assertEquals(image[2], pipette.getPositionX(), 0.01f);
        assertEquals(image[3], pipette.getPositionY(), 0.01f);
        assertEquals(0xff2040c0, pipette.getTargetColor());
        // The sampled colour reaches the brush without a separate confirm step.
        assertEquals(0xff2040c0, brush.getBrushColor());

        editor.findViewById(R.id.editor_accept).performClick();
        idle();
        // Accepting the pipette hands the current layer back to the brush settings.
        assertSame(brush, layers.getCurrentLayer());
    }

    @Test
    @Config(shadows = RecordingGLES20.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deleteClearsTheStrokesAndTheNextStrokeIsDrawn() throws Exception {
        openTool();
        // Turns the preview surface on before any stroke, since stroke waits for preview frames
        // whose GL calls the shadow records.
        EditorLauncher.setPreviewSurface(editor, true);
        stroke(40, 20);
        stroke(-40, 20);
        // Kind 7 is expected to clear both strokes at once.
        click((RecyclerView) panel(R.id.quick_option_list), null, 7);
        assertEquals(0, brush.getPainting().getPaintChunks().size());
        // Stamps from the earlier strokes are dropped, so assertLastStrokeDrawn sees only the
        // stroke painted after clearing.
        RecordingGLES20.stamps.clear();
        stroke(30, -30);
        assertEquals(1, brush.getPainting().getPaintChunks().size());
        assertLastStrokeDrawn();
    }

    @Test
    @Config(shadows = RecordingGLES20.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undoWithNothingToUndoOrOfTheOnlyStrokeKeepsTheBrushLayerAndTheNextStrokeIsDrawn() throws Exception {
        openTool();
        EditorLauncher.setPreviewSurface(editor, true);
        // Kind 3 with nothing painted yet must leave the brush in the layer list.
        click((RecyclerView) panel(R.id.quick_option_list), null, 3);
        assertTrue(editor.getStateHandler().getStateModel(LayerListSettings.class).getLayers().contains(brush));
        stroke(40, 20);
        // The same kind with one stroke present removes the chunk, but the layer stays in the
        // list.
        click((RecyclerView) panel(R.id.quick_option_list), null, 3);
        assertEquals(0, brush.getPainting().getPaintChunks().size());
        assertTrue(editor.getStateHandler().getStateModel(LayerListSettings.class).getLayers().contains(brush));
        RecordingGLES20.stamps.clear();
        stroke(30, -30);
        assertLastStrokeDrawn();
    }

    @Test
    @Config(shadows = RecordingGLES20.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAPhotoTallerThanTheLargestTextureTheBrushKeepsItsSize() throws Exception {
        // A 100 x 5000 photo, taller than the 4096-pixel buffers the assertion below assumes.
        openTool(100, 5000);
        EditorLauncher.setPreviewSurface(editor, true);
        stroke(0, 20);
        // the brush's buffers are 4096 pixels high, as the photo's 5000 pixels are in them
        float size = brush.getPainting().getPaintChunks().get(0).getBrush().getSize();
        // Size is relative, so the shader value must equal size times the 4096 buffer height
        // within 1 percent; for example, size 0.05 gives 204.8.
        assertEquals(1f, RecordingGLES20.uniforms.get("u_brushSize")[0] / (size * 4096), 0.01f);
    }
}
