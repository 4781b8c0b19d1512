/*
 * Drives the text tool under Robolectric with native graphics through small helpers: open pushes a
 * tool, type fills the text input and accepts, tapItem clicks an item of the current panel's list,
 * and doubleTapText taps twice at the image centre. Every helper ends by running the main looper
 * 500 ms ahead, so its effects are visible to the next step. The first test follows one text from
 * typing through its font and colour options to editing and removal; the second checks how the
 * align option steps as the selection moves between two texts.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import assets.TextContent;
import geometry.TransformMatrix;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PhotoEditorActivity editor;

    private static void idle() {
        // Advances the main looper's clock by 500 ms, so delayed tasks run too, not only those due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void open(String toolId) {
        editor.getStateHandler().getStateModel(UiStateMenu.class).pushToolById(toolId);
        idle();
    }

    private void type(String text) {
        ((EditText) editor.findViewById(R.id.imgly_text_input)).setText(text);
        // Accept commits the typed text: a new layer, an edit of the selected one or, for blank
        // text, its removal.
        editor.findViewById(R.id.editor_accept).performClick();
        idle();
    }

    private void tapItem(int listId, int index) {
        ViewGroup list = editor.getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolPanel().getView().findViewById(listId);
        // getChildAt counts laid-out child views, so index is a position among the views shown,
        // not an adapter position.
        list.getChildAt(index).findViewById(R.id.content).performClick();
        idle();
    }

    /**
     * Two taps on the preview at the text's centre (the middle of the image).
     */
    private void doubleTapText() {
        EditorShowState showState = editor.getStateHandler().getStateModel(EditorShowState.class);
        TransformMatrix imageToView = showState.getCombinedTransform();
        // The image rect's centre, e.g. (40, 30) for an 80 × 60 photo, before it is mapped into
        // preview coordinates.
        float[] point = {showState.getImageRect().width() / 2f, showState.getImageRect().height() / 2f};
        imageToView.mapPoints(point);
        imageToView.recycle();
        View preview = editor.findViewById(R.id.editor_preview);
        // Two down and up pairs, each up 50 ms after its down, make the double tap.
        for (int tap = 0; tap < 2; tap++) {
            long time = SystemClock.uptimeMillis();
            preview.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
            preview.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        }
        idle();
    }

    private LayerListSettings layers() {
        return editor.getStateHandler().getStateModel(LayerListSettings.class);
    }

    @Test
    public void typedTextBecomesALayerThatTheOptionsStyleAndBlankTextRemoves() throws Exception {
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 80, 60, Color.TRANSPARENT);
        editor = EditorLauncher.start(photo);
        StateHandler stateHandler = editor.getStateHandler();

        open("imgly_tool_text");
        type("Hello");
        assertEquals(1, layers().getLayers().size());
        TextLayerSettings layer = (TextLayerSettings) layers().getCurrentLayer();
        TextContent content = layer.getTextContent();
        assertEquals("Hello", content.getText());
        // A new text takes this font with a loaded typeface, opaque white on a fully transparent
        // background, centred, and opens the text options.
        assertEquals("imgly_font_aleo_bold", content.getFontId());
        assertTrue(content.getFontAsset().hasTypeface());
        assertEquals(0xffffffff, content.getTextColor());
        assertEquals(0x00000000, content.getBackgroundColor());
        assertEquals(Paint.Align.CENTER, content.getAlign());
        assertEquals("imgly_tool_text_options", stateHandler.getStateModel(UiStateMenu.class).getCurrentPanel().getId());

        // the options: font (a list of the registered fonts), then the text colour
        tapItem(R.id.options, 0);
        assertEquals("imgly_tool_text_font", stateHandler.getStateModel(UiStateMenu.class).getCurrentPanel().getId());
        tapItem(R.id.option_list, 1);
        assertEquals("imgly_font_ostrich_sans_black", layer.getTextContent().getFontId());
        editor.findViewById(R.id.editor_accept).performClick();
        idle();
        // Option 1 opens the foreground colour list, whose item 3 is opaque black; the background
        // stays transparent.
        tapItem(R.id.options, 1);
        assertEquals("imgly_tool_text_foreground_color", stateHandler.getStateModel(UiStateMenu.class).getCurrentPanel().getId());
        tapItem(R.id.option_list, 3);
        assertEquals(0xff000000, layer.getTextContent().getTextColor());
        assertEquals(0x00000000, layer.getTextContent().getBackgroundColor());
        editor.findViewById(R.id.editor_accept).performClick();
        idle();

        // a double tap on the text edits it again; blank text removes the layer
        doubleTapText();
        // The double tap reopens the input filled with the layer's current text.
        assertEquals("Hello", ((EditText) editor.findViewById(R.id.imgly_text_input)).getText().toString());
        type("Hello World");
        // Retyping updates the same layer object instead of adding a second one.
        assertEquals(1, layers().getLayers().size());
        assertEquals("Hello World", layer.getTextContent().getText());
        doubleTapText();
        // Text made only of spaces counts as blank and removes the layer.
        type("   ");
        assertTrue(layers().getLayers().isEmpty());
    }

    @Test
    public void theAlignOptionCyclesFromTheAlignOfTheNewlySelectedText() throws Exception {
        editor = EditorLauncher.start(EditorLauncher.writePhoto(folder.newFile("photo.png"), 80, 60, Color.TRANSPARENT));
        open("imgly_tool_text");
        type("A");
        TextLayerSettings first = (TextLayerSettings) layers().getCurrentLayer();
        // Option 3 steps the align; one tap takes the first text from CENTER to RIGHT.
        tapItem(R.id.options, 3);
        assertEquals(Paint.Align.RIGHT, first.getTextContent().getAlign());
        editor.findViewById(R.id.editor_accept).performClick();
        idle();
        open("imgly_tool_text");
        type("B");
        tapItem(R.id.options, 3);
        // One tap leaves the second text at LEFT.
        assertEquals(Paint.Align.LEFT, ((TextLayerSettings) layers().getCurrentLayer()).getTextContent().getAlign());

        // the options stay open while the first text is selected again
        layers().setCurrentLayer(first);
        idle();
        tapItem(R.id.options, 3);
        assertEquals(Paint.Align.LEFT, first.getTextContent().getAlign());
    }
}
