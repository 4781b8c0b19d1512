/*
 * Runs the editor's transform tool on Robolectric through its real views: each test writes a 200
 * by 100 blue PNG, starts the editor on it and clicks the transform entry of the main menu. The
 * tests then pick aspects by label, press the angle slider, click the flip buttons and drag crop
 * corners on the preview. After each action they read the results from TransformSettings, in image
 * pixels, and from EditorShowState, in preview pixels. openTool must run first, since it sets the
 * editor and transform fields that every other helper reads, and idle advances the main looper so
 * that posted UI work has run before an assertion.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import geometry.MultiRect;
import geometry.TransformMatrix;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The transform tool, opened from the main menu of the running editor.
 */
@RunWith(RobolectricTestRunner.class)
public class TransformToolTest {
    /**
     * Gives each test a fresh directory for its photo, removed when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PhotoEditorActivity editor;
    private TransformSettings transform;

    private void openTool() throws Exception {
        // The 200 by 100 size is where the image bounds in the later assertions, 0 to 200 and 0 to
        // 100, come from.
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 200, 100, Color.BLUE);
        editor = EditorLauncher.start(photo);
        transform = editor.getStateHandler().getStateModel(TransformSettings.class);
        ViewGroup menu = editor.findViewById(R.id.option_list);
        // The tool's position in the menu's tool list is used as a child index of the menu view,
        // so the transform entry must be among the laid-out children.
        menu.getChildAt(EditorLauncher.menuTools(editor).indexOf("imgly_tool_transform")).findViewById(R.id.content).performClick();
        // Without idling first, the panel switch has not run yet and the open tool would still
        // read as the main menu.
        idle();
        assertEquals("imgly_tool_transform", EditorLauncher.openTool(editor));
    }

    private void idle() {
        // Runs the tasks queued on the main looper and those delayed by up to one second, which
        // lets layout passes and short animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View panel(int id) {
        // The search starts at the open panel's view, so an id such as option_list finds the
        // panel's list and not the main menu's list that openTool looks up in the activity.
        return editor.getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolPanel().getView().findViewById(id);
    }

    private void chooseAspect(String label) {
        HorizontalListView list = (HorizontalListView) panel(R.id.option_list);
        // The list only has child views for the items on screen, so it scrolls to each position in
        // turn and searches the children laid out after that scroll; it clicks the first item
        // whose label matches exactly.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View item = list.getChildAt(i);
                if (label.equals(((TextView) item.findViewById(R.id.label)).getText().toString())) {
                    item.findViewById(R.id.contentHolder).performClick();
                    idle();
                    return;
                }
            }
        }
        // The loop went past every position without a matching label.
        throw new AssertionError("no aspect " + label);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the meta state is 0, giving a single-pointer
        // event at (x, y).
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is dispatched synchronously, so it can go back to the pool straight after.
        event.recycle();
    }

    /**
     * Drags the crop's corner at (x, y) on the preview by (dx, dy) and gives the crop afterwards.
     */
    private MultiRect dragCorner(float x, float y, float dx, float dy) {
        // The corner is given in preview coordinates, but the result comes from TransformSettings
        // in image pixels.
        View preview = editor.findViewById(R.id.editor_preview);
        touch(preview, MotionEvent.ACTION_DOWN, x, y);
        // Moves halfway first, then the whole way; for dx = -40 the finger passes x - 20 before
        // reaching x - 40.
        touch(preview, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(preview, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(preview, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
        return transform.getCropRect();
    }

    @Test
    public void aspectAngleAndFlipsSetTheTransform() throws Exception {
        openTool();
        // The editor stays in cropping mode for as long as the transform tool is open.
        assertTrue(editor.getStateHandler().getStateModel(EditorShowState.class).isCropping());

        chooseAspect("16 : 9");
        assertEquals("imgly_crop_16_9", transform.getAspect().getAssetId());
        MultiRect crop = transform.getCropRect();
        // On the 200 by 100 photo a 16:9 crop of full height is about 177.8 by 100, so it fits
        // inside the width and spans the whole height.
        assertEquals(16 / 9f, crop.width() / crop.height(), 0.01f);
        assertTrue(crop.left >= 0 && crop.top >= 0 && crop.right <= 200 && crop.bottom <= 100);
        assertEquals(100f, crop.height(), 0.01f);

        AdjustSlider slider = (AdjustSlider) panel(R.id.angle_slider);
        // A touch three quarters of the way along only has to give more than 10 degrees, so the
        // right side of the slider maps to positive angles.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() * 0.75f, slider.getHeight() / 2f);
        assertTrue(slider.getValue() > 10);
        // Before any flip, the slider's value, the angle and the rotation all agree.
        assertEquals(slider.getValue(), transform.getAngle(), 0.001f);
        assertEquals(slider.getValue(), transform.getRotation(), 0.001f);

        panel(R.id.horizontal_flip_button).performClick();
        idle();
        assertTrue(transform.isHorizontalFlipped());
        // the flipped image turns the other way on the screen
        assertEquals(-transform.getAngle(), slider.getValue(), 0.001f);
        panel(R.id.horizontal_flip_button).performClick();
        assertFalse(transform.isHorizontalFlipped());
        // The first flip click was undone at the line above, so this vertical flip is what sets
        // the horizontal flag again.
        panel(R.id.vertical_flip_button).performClick();
        assertTrue(transform.isHorizontalFlipped());
        // A vertical flip is kept as a horizontal flip plus a half turn, so the rotation is 180
        // degrees more than the angle.
        assertEquals(180 + transform.getAngle(), transform.getRotation(), 0.001f);

        // Accepting closes the tool, returns to the main menu and ends cropping mode.
        editor.findViewById(R.id.editor_accept).performClick();
        idle();
        assertEquals("imgly_tool_mainmenu", EditorLauncher.openTool(editor));
        assertFalse(editor.getStateHandler().getStateModel(EditorShowState.class).isCropping());
    }

    @Test
    public void draggingACornerMovesItAndKeepsALockedAspect() throws Exception {
        openTool();
        chooseAspect("16 : 9");
        EditorShowState showState = editor.getStateHandler().getStateModel(EditorShowState.class);
        MultiRect before = transform.getCropRect();
        // The same crop in preview coordinates, which are where the finger has to land.
        MultiRect onScreen = showState.getCropRect();

        // Drags the bottom-right corner up and left by a quarter of the width and an eighth of the
        // height. The locked 16:9 aspect overrides the smaller height change, the top-left corner
        // stays within half a pixel and the width shrinks by more than 10 image pixels.
        MultiRect after = dragCorner(onScreen.right, onScreen.bottom, -onScreen.width() / 4, -onScreen.height() / 8);
        assertEquals(16 / 9f, after.width() / after.height(), 0.01f);
        assertEquals(before.left, after.left, 0.5f);
        assertEquals(before.top, after.top, 0.5f);
        assertTrue(after.width() < before.width() - 10);

        chooseAspect("Free");
        assertFalse(transform.hasFixedAspect());
        onScreen = showState.getCropRect();
        float[] finger = {onScreen.left + 30, onScreen.top + 10};
        // The combined transform maps image to preview, so its inverse takes the planned finger
        // position into image pixels, the space of getCropRect.
        TransformMatrix viewToImage = showState.getCombinedTransform().obtainInverted();
        viewToImage.mapPoints(finger);
        MultiRect freeBefore = transform.getCropRect();
        // With the aspect free, the top-left corner should end exactly under the finger while the
        // opposite corner stays where it was.
        MultiRect free = dragCorner(onScreen.left, onScreen.top, 30, 10);
        assertEquals(finger[0], free.left, 0.5f);
        assertEquals(finger[1], free.top, 0.5f);
        assertEquals(freeBefore.right, free.right, 0.5f);
        assertEquals(freeBefore.bottom, free.bottom, 0.5f);
    }

    /**
     * Where the transformation of the export's load request puts the crop's centre and the point 10 px right of it.
     */
    private float[] turnedCentreAndRight(MultiRect crop) {
        // Maps the crop's centre and a point 10 px to its right. Under a pure turn about the
        // centre, the centre stays put and the second point ends 10 px from it in the direction of
        // the angle.
        float[] points = {crop.centerX(), crop.centerY(), crop.centerX() + 10, crop.centerY()};
        TransformMatrix matrix = transform.getTransformMatrix();
        matrix.mapPoints(points);
        // Returns the matrix once its points are mapped, since it is not used after this.
        matrix.recycle();
        return points;
    }

    @Test
    public void angleAndFlipTurnTheLoadedImageAboutTheCrop() throws Exception {
        openTool();
        chooseAspect("16 : 9");
        AdjustSlider slider = (AdjustSlider) panel(R.id.angle_slider);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() * 0.75f, slider.getHeight() / 2f);
        MultiRect crop = transform.getCropRect();
        float x = crop.centerX(), y = crop.centerY();
        // For an angle of 30 degrees, cos is about 0.866 and sin 0.5, so the second point should
        // land at (x + 8.66, y + 5).
        float cos = (float) Math.cos(Math.toRadians(transform.getAngle())), sin = (float) Math.sin(Math.toRadians(transform.getAngle()));
        assertArrayEquals(new float[]{x, y, x + 10 * cos, y + 10 * sin}, turnedCentreAndRight(crop), 0.01f);

        panel(R.id.horizontal_flip_button).performClick();
        idle();
        // A horizontal flip mirrors the x offset, so the point now lands at x - 10 cos on the same
        // y.
        assertArrayEquals(new float[]{x, y, x - 10 * cos, y + 10 * sin}, turnedCentreAndRight(crop), 0.01f);
        // the crop stays upright on the turned image: the export asks for the crop's own size
        TransformMatrix matrix = transform.getTransformMatrix();
        MultiRect region = transform.getCropRectWithMatrix(MultiRect.obtainEmpty(), matrix);
        assertArrayEquals(new float[]{crop.left, crop.top, crop.right, crop.bottom}, new float[]{region.left, region.top, region.right, region.bottom}, 0.01f);
    }

    @Test
    public void aTurnedCropStaysInsideTheImage() throws Exception {
        openTool();
        chooseAspect("16 : 9");
        AdjustSlider slider = (AdjustSlider) panel(R.id.angle_slider);
        // A press and release at 60% gives a smaller positive angle than the other tests, and it
        // leaves the slider released before the flip.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() * 0.6f, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * 0.6f, slider.getHeight() / 2f);
        panel(R.id.vertical_flip_button).performClick();
        editor.findViewById(R.id.editor_accept).performClick();
        idle();

        // the corners of the region the export asks for, on the photo
        MultiRect crop = transform.getCropRect();
        TransformMatrix matrix = transform.getTransformMatrix();
        // The region the export asks for, in the turned image's space; the inverse matrix maps its
        // four corners back onto the photo.
        MultiRect region = transform.getCropRectWithMatrix(MultiRect.obtainEmpty(), matrix);
        float[] corners = {region.left, region.top, region.right, region.top, region.right, region.bottom, region.left, region.bottom};
        matrix.obtainInverted().mapPoints(corners);
        for (int i = 0; i < corners.length; i += 2) {
            // Each corner must lie on the 200 by 100 photo, with 0.01 px of slack; the message
            // lists every corner so a failure shows which one lies outside.
            assertTrue(Arrays.toString(corners), corners[i] > -0.01f && corners[i] < 200.01f && corners[i + 1] > -0.01f && corners[i + 1] < 100.01f);
        }
        assertEquals(16 / 9f, crop.width() / crop.height(), 0.01f);
        // Turning, flipping and accepting leave the crop centred on the photo at (100, 50).
        assertArrayEquals(new float[]{100, 50}, new float[]{crop.centerX(), crop.centerY()}, 0.01f);

        // reopened, another crop, Cancel: the accepted crop comes back
        ViewGroup menu = editor.findViewById(R.id.option_list);
        menu.getChildAt(EditorLauncher.menuTools(editor).indexOf("imgly_tool_transform")).findViewById(R.id.content).performClick();
        idle();
        chooseAspect("1 : 1");
        editor.findViewById(R.id.editor_cancel).performClick();
        idle();
        // Cancel throws away the 1:1 choice, so the crop must equal the one read after accepting.
        assertEquals(crop, transform.getCropRect());
    }
}
