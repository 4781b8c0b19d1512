/*
 * Drives the adjustment tool through its real views and checks the resulting settings and rendered
 * colour matrix. The tool is opened from the main menu list, then brightness and contrast are
 * picked from the tool's list and set by dragging the seek slider with synthetic touches. A frame
 * is rendered, and the adjust operation's private colour matrix is read by reflection from the
 * preview's operation manager. Undo and redo are pressed in the quick option list. Cancelling
 * returns to the main menu and resets both values to zero.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import app.option.ModeImageOption;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.OperationManager;
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.backend.views.PreviewView;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.ThreadUtils;

@RunWith(RobolectricTestRunner.class)
public class AdjustmentToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the last entry of the given kind in the list (the separator has kind 1 as redo has). */
    private static void tap(RecyclerView list, List<? extends ModeImageOption> options, int kind) {
        // Searches from the end, so the last entry of the kind is tapped. For kind 1, that is redo
        // rather than the separator that shares its kind.
        for (int i = options.size() - 1; i >= 0; i--) {
            if (options.get(i).getKind() == kind) {
                // The view holder must already be laid out at that position.
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                return;
            }
        }
        // No entry of the kind fails the test.
        throw new AssertionError("no entry of kind " + kind);
    }

    /** Drags the slider's thumb from its middle to about the place of the value, then lets go. */
    private static void drag(SeekSlider slider, float value) {
        // The target's fraction of the range gives the x. With a range of -1 to 1 and a value of
        // 0.4, x is 0.7 of the width.
        float x = slider.getWidth() * (value - slider.getMin()) / (slider.getMax() - slider.getMin());
        long now = SystemClock.uptimeMillis();
        // The touch starts at the slider's middle; the move then carries the thumb to x before the
        // release.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, 10, 0));
        idle();
    }

    private static void renderFrame() {
        // Waits up to 5000 ms for an empty GL event, so queued GL work has run, then handles
        // results posted to the main thread.
        ThreadUtils.getGlThread().queueEventAndWait(5000, () -> { });
        idle();
    }

    private static Object field(Object target, Class<?> type, String name) throws Exception {
        // Reads a private field declared on the given class, which may be a superclass of the
        // target's type.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void slidersSetBrightnessAndContrastWhichTheChainRendersCancelAndHistoryRestore() throws Exception {
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 40, 30, Color.TRANSPARENT);
        PhotoEditorActivity editor = EditorLauncher.start(photo);
        StateHandler stateHandler = editor.getStateHandler();
        EditorPreview preview = editor.getEditorPreview();
        EditorLauncher.setPreviewSurface(editor, true);
        renderFrame();

        RecyclerView menu = editor.findViewById(R.id.option_list);
        // The menu's adapter position is taken to be the tool's index in EditorLauncher's list of
        // menu tools.
        menu.findViewHolderForAdapterPosition(EditorLauncher.menuTools(editor).indexOf("imgly_tool_adjustment")).itemView.performClick();
        idle();
        assertEquals("imgly_tool_adjustment", EditorLauncher.openTool(editor));
        AdjustmentToolPanel panel = (AdjustmentToolPanel) stateHandler.getStateModel(UiStateMenu.class).getCurrentToolPanel();
        UiConfigAdjustment config = stateHandler.getStateModel(UiConfigAdjustment.class);
        RecyclerView adjustments = panel.getView().findViewById(R.id.option_list);
        RecyclerView quickOptions = panel.getView().findViewById(R.id.quick_option_list);
        SeekSlider slider = panel.getView().findViewById(R.id.seek_slider);
        ColorAdjustmentSettings settings = stateHandler.getStateModel(ColorAdjustmentSettings.class);

        tap(adjustments, config.getAdjustmentItems(), 7); // brightness
        drag(slider, 0.4f);
        float brightness = slider.getValue();
        tap(adjustments, config.getAdjustmentItems(), 5); // contrast
        // Switching to contrast shows its own value, still 0, in the slider.
        assertEquals(0f, slider.getValue(), 0f);
        drag(slider, 0.2f);
        float contrast = slider.getValue();
        // Both drags gave positive values, and brightness, aimed at 0.4, ended above contrast,
        // aimed at 0.2. Only this ordering is checked, since the drag lands near the target rather
        // than exactly on it.
        assertTrue(brightness > contrast && contrast > 0);
        assertEquals(brightness, settings.getBrightness(), 0f);
        assertEquals(contrast, settings.getContrast(), 0f);

        // the preview renders: the adjust operation's matrix scales by 1 + contrast around mid grey
        // and adds the brightness (values 0..255)
        renderFrame();
        // Reflection reaches the private operationManager on PreviewView, its map of operations by
        // class, and the adjust operation's colorMatrix.
        OperationManager manager = (OperationManager) field(preview, PreviewView.class, "operationManager");
        Object adjust = ((Map<?, ?>) field(manager, OperationManager.class, "operationsByClass")).get(RoxAdjustOperation.class);
        float[] matrix = ((ColorMatrix) field(adjust, RoxAdjustOperation.class, "colorMatrix")).getArray();
        assertEquals(1 + contrast, matrix[0], 1e-4f);
        // Scaling by 1 + c around 127.5 gives the offset 127.5 − 127.5(1 + c) = −127.5c.
        // Brightness adds 255b, so with b = 0.4 and c = 0.2 the offset is 102 − 25.5 = 76.5.
        assertEquals(255 * brightness - 127.5f * contrast, matrix[4], 1e-3f);

        HistoryState history = stateHandler.getStateModel(HistoryState.class);
        // Kind 0 is undo, which reverts only the last change, contrast; brightness stays.
        tap(quickOptions, config.getAdjustmentOptions(), 0); // undo
        assertEquals(0f, settings.getContrast(), 0f);
        assertEquals(brightness, settings.getBrightness(), 0f);
        assertTrue(history.canRedo(1));
        tap(quickOptions, config.getAdjustmentOptions(), 1); // redo
        assertEquals(contrast, settings.getContrast(), 0f);
        // Redo also moves the slider back to the restored contrast.
        assertEquals(contrast, slider.getValue(), 0f);
        assertFalse(history.canRedo(1));

        // Cancel discards the tool's changes: both values return to 0 and the main menu is shown
        // again.
        editor.findViewById(R.id.editor_cancel).performClick();
        idle();
        assertEquals("imgly_tool_mainmenu", EditorLauncher.openTool(editor));
        assertEquals(0f, settings.getBrightness(), 0f);
        assertEquals(0f, settings.getContrast(), 0f);
    }
}
