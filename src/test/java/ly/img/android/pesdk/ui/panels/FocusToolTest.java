/*
 * Opens the focus tool on a 200 x 100 green photo, selects the Radial mode and checks that touches
 * on the preview reach FocusSettings. Points are chosen in image pixels and mapped to preview
 * coordinates through the combined transform, so expected values can be written in image terms.
 * Touch events can carry any number of pointers, which covers both one-finger drags and two-finger
 * pinches. Each gesture ends with a main-looper idle before the settings are read.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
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

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import geometry.TransformMatrix;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * The focus tool, opened from the main menu of the running editor on a 200 x 100 photo.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PhotoEditorActivity editor;
    private FocusSettings focus;

    private void openToolWithRadialFocus() throws Exception {
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 200, 100, Color.GREEN);
        editor = EditorLauncher.start(photo);
        focus = editor.getStateHandler().getStateModel(FocusSettings.class);
        ViewGroup menu = editor.findViewById(R.id.option_list);
        // Taps the menu child at the tool's index in menuTools, which assumes that entry is laid
        // out without scrolling.
        menu.getChildAt(EditorLauncher.menuTools(editor).indexOf("imgly_tool_focus")).findViewById(R.id.content).performClick();
        idle();
        assertEquals("imgly_tool_focus", EditorLauncher.openTool(editor));

        ViewGroup modes = editor.getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolPanel().getView().findViewById(R.id.option_list);
        // Only laid-out mode rows are searched; if Radial is absent nothing is tapped, and
        // choosingRadialFocusSetsTheMode then fails.
        for (int i = 0; i < modes.getChildCount(); i++) {
            View item = modes.getChildAt(i);
            if ("Radial".equals(((TextView) item.findViewById(R.id.text)).getText().toString())) {
                item.findViewById(R.id.content).performClick();
            }
        }
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The point of the image (in pixels) on the preview.
     */
    private float[] onScreen(float x, float y) {
        float[] point = {x, y};
        // Maps image pixels to preview coordinates, and the matrix is recycled once the point has
        // been mapped.
        TransformMatrix imageToView = editor.getStateHandler().getStateModel(EditorShowState.class).getCombinedTransform();
        imageToView.mapPoints(point);
        imageToView.recycle();
        return point;
    }

    private void touch(int action, float... xy) {
        // xy holds one x, y pair per pointer, and pointer ids run 0, 1, and so on in that order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Meta state, button state, device, edge flags, source and flags are all 0, and precision
        // is 1 on both axes.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        editor.findViewById(R.id.editor_preview).dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void choosingRadialFocusSetsTheMode() throws Exception {
        openToolWithRadialFocus();
        assertEquals(FocusSettings.Mode.RADIAL, focus.getFocusMode());
    }

    @Test
    public void oneFingerDragMovesTheFocusPointInImageCoordinates() throws Exception {
        openToolWithRadialFocus();
        float[] center = onScreen(100, 50);
        float[] end = onScreen(130, 60);
        touch(MotionEvent.ACTION_DOWN, center[0], center[1]);
        touch(MotionEvent.ACTION_MOVE, (center[0] + end[0]) / 2, (center[1] + end[1]) / 2);
        touch(MotionEvent.ACTION_MOVE, end[0], end[1]);
        touch(MotionEvent.ACTION_UP, end[0], end[1]);
        idle();
        // Focus is stored relative to the photo, so 130 of 200 gives 0.65 and 60 of 100 gives 0.6.
        assertEquals(130 / 200.0, focus.getFocusX2(), 0.001);
        assertEquals(60 / 100.0, focus.getFocusY2(), 0.001);
    }

    @Test
    public void twoFingerPinchChangesTheRadius() throws Exception {
        openToolWithRadialFocus();
        double inner = focus.getClampedInnerRadius();
        float[] center = onScreen(100, 50);
        float[] near = onScreen(120, 50);
        float[] far = onScreen(140, 50);
        touch(MotionEvent.ACTION_DOWN, center[0], center[1]);
        // Pointer index 1 in the action's index bits marks the second finger going down, 20 image
        // pixels from the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), center[0], center[1], near[0], near[1]);
        touch(MotionEvent.ACTION_MOVE, center[0], center[1], far[0], far[1]);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), center[0], center[1], far[0], far[1]);
        idle();
        // The fingers move from 20 to 40 image pixels apart, so the inner radius is expected to
        // double.
        assertEquals(2 * inner, focus.getClampedInnerRadius(), 0.001);
    }
}
