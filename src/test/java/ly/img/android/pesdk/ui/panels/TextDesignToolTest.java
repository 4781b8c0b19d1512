/*
 * Checks the text design tool under Robolectric with native graphics. Typing text and picking a
 * colour, then accepting, makes a selected text design layer and opens its options, where picking
 * another design changes the layer's design and its seed. A tap on that layer from the main menu
 * selects it again and reopens the options, using toScreen and touch from StickerToolTest on a
 * preview that has a surface. The options tool also opens when no text design layer exists.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import textdesign.OutlineTextDesign;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDesignToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Drains the tasks queued on the main looper, so panel changes take effect before the next
     * view lookup.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedTextAndColourMakeASelectedLayerWhoseDesignTheOptionsSwitch() throws Exception {
        // A 64 × 48 transparent photo; this test needs no preview surface.
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 64, 48, Color.TRANSPARENT);
        PhotoEditorActivity editor = EditorLauncher.start(photo);
        editor.getStateHandler().getStateModel(UiStateMenu.class).pushToolById("imgly_tool_text_design");
        idle();
        ViewGroup tools = editor.findViewById(R.id.editor_tool_container);
        ((EditText) tools.findViewById(R.id.text_input)).setText("Hello text design");
        // the third colour of the panel is black
        ((ViewGroup) tools.findViewById(R.id.design_list)).getChildAt(2).findViewById(R.id.content).performClick();
        // Accept creates the layer from the typed text and colour and opens its options.
        editor.findViewById(R.id.editor_accept).performClick();
        idle();

        LayerListSettings layers = editor.getStateHandler().getStateModel(LayerListSettings.class);
        TextDesignLayerSettings layer = (TextDesignLayerSettings) layers.getCurrentLayer();
        assertEquals("Hello text design", layer.getText());
        assertEquals(Color.BLACK, layer.getColor());
        assertTrue(layer.selected);
        // The new layer is the first in the layer list.
        assertSame(layer, layers.getLayers().get(0));
        assertEquals("imgly_tool_text_design_options", EditorLauncher.openTool(editor));

        // the second design of the options is the outline design
        long seed = layer.getSeed();
        UiStateMenu menu = editor.getStateHandler().getStateModel(UiStateMenu.class);
        ViewGroup designs = menu.getCurrentToolPanel().getView().findViewById(R.id.option_list);
        designs.getChildAt(1).findViewById(R.id.content).performClick();
        idle();
        assertEquals(OutlineTextDesign.DEFAULT_IDENTIFIER, layer.getStickerConfig().getAssetId());
        // Picking a design also gives the layer a new seed.
        assertNotEquals(seed, layer.getSeed());
    }

    @Test
    public void aTapOnADesignFromTheMainMenuSelectsIt() throws Exception {
        PhotoEditorActivity editor = EditorLauncher.start(EditorLauncher.writePhoto(folder.newFile("photo.png"), 400, 300, Color.GRAY));
        // The preview gets a surface here because the taps below go through it.
        EditorLauncher.setPreviewSurface(editor, true);
        StateHandler stateHandler = editor.getStateHandler();
        stateHandler.getStateModel(UiStateMenu.class).pushToolById("imgly_tool_text_design");
        idle();
        ((EditText) editor.findViewById(R.id.text_input)).setText("Tap me");
        editor.findViewById(R.id.editor_accept).performClick();
        idle();
        LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
        TextDesignLayerSettings layer = (TextDesignLayerSettings) layers.getCurrentLayer();
        // accepted, back on the main menu
        editor.findViewById(R.id.editor_accept).performClick();
        idle();
        assertFalse(layer.selected);

        // (200, 150) is the centre of the 400 × 300 image, where the new layer is expected to sit;
        // a down and an up at one point make a tap.
        float[] center = StickerToolTest.toScreen(stateHandler, 200, 150);
        StickerToolTest.touch(editor.getEditorPreview(), MotionEvent.ACTION_DOWN, center);
        StickerToolTest.touch(editor.getEditorPreview(), MotionEvent.ACTION_UP, center);
        idle();
        assertSame(layer, layers.getCurrentLayer());
        assertEquals("imgly_tool_text_design_options", EditorLauncher.openTool(editor));
    }

    @Test
    public void theOptionsOpenWithNoTextDesignSelected() throws Exception {
        PhotoEditorActivity editor = EditorLauncher.start(EditorLauncher.writePhoto(folder.newFile("photo.png"), 64, 48, Color.TRANSPARENT));
        // Pushing the options tool with no layer present must still leave it open.
        editor.getStateHandler().getStateModel(UiStateMenu.class).pushToolById("imgly_tool_text_design_options");
        idle();
        assertEquals("imgly_tool_text_design_options", EditorLauncher.openTool(editor));
    }
}
