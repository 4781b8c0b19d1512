/*
 * Robolectric tests that start the photo editor through EditorLauncher and check what it shows:
 * the loaded source's type and size, which tool is open, and which views sit in the tool
 * container. photo writes a one-colour bitmap into a temporary file, and the launcher opens that
 * file as the source. assertOpensWithMainMenu reads LoadState from the editor's state handler. The
 * menu test registers a panel in UiState before it builds the settings, so the listed tools can be
 * compared with the ones that have a panel. The main looper is idled after each scroll or click so
 * the posted UI work runs before the next check.
 */
package app.editor.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.option.MenuToolOption;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import paneldata.PanelData;

/**
 * Native graphics mode makes createBitmap, eraseColor and compress work on real pixels, so the
 * written files decode to the sizes the tests expect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStartTest {
    /**
     * Each test gets a fresh folder, so the file names used below can't collide between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The compress format decides the bytes written; the file name is only where they go. Quality
     * 90 matters only for JPEG.
     */
    private File photo(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        File file = folder.newFile(name);
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(format, 90, stream);
        }
        return file;
    }

    /**
     * The expected width and height must equal the written bitmap's size. Beyond the load, this
     * checks that the main menu is the open tool and that the tool container holds exactly one
     * view with an option list inside it.
     */
    private void assertOpensWithMainMenu(File photo, int width, int height) throws Exception {
        PhotoEditorActivity editor = EditorLauncher.start(photo);
        LoadState loadState = editor.getStateHandler().getStateModel(LoadState.class);
        assertEquals(LoadState.SourceType.IMAGE, loadState.getSourceType());
        assertEquals(width, loadState.getSourceSize().width);
        assertEquals(height, loadState.getSourceSize().height);
        assertEquals("imgly_tool_mainmenu", EditorLauncher.openTool(editor));
        ViewGroup toolContainer = editor.findViewById(R.id.editor_tool_container);
        assertEquals(1, toolContainer.getChildCount());
        assertTrue(toolContainer.getChildAt(0).findViewById(R.id.option_list) != null);
    }

    @Test
    public void opensOnPngAndJpeg() throws Exception {
        // The two files have different sizes, so a mix-up of files or of width and height would
        // fail an assertion.
        assertOpensWithMainMenu(photo("photo.png", 64, 48, Bitmap.CompressFormat.PNG), 64, 48);
        assertOpensWithMainMenu(photo("photo.jpg", 40, 30, Bitmap.CompressFormat.JPEG), 40, 30);
    }

    @Test
    public void mainMenuListsRegisteredToolsAndOpensThemById() throws Exception {
        // The panel is registered before the editor starts, so the menu can find it by the
        // identifier that the tool option below uses.
        UiState.addPanel(new PanelData("test_tool_registered", MenuToolPanel.class));
        SettingsList settingsList = new SettingsList();
        settingsList.getSettings(LoadSettings.class).setSource(android.net.Uri.fromFile(photo("menu.png", 8, 8, Bitmap.CompressFormat.PNG)));
        List<MenuToolOption> tools = settingsList.getSettings(UiConfigMainMenu.class).getToolList();
        tools.add(new MenuToolOption("test_tool_registered", R.string.editor_tool_filter, ImageSource.create(R.drawable.editor_icon_tool_filter)));
        // This tool has no panel in UiState, so the main menu is expected to leave it out.
        tools.add(new MenuToolOption("test_tool_unregistered", R.string.editor_tool_brush, ImageSource.create(R.drawable.editor_icon_tool_brush)));

        PhotoEditorActivity editor = EditorLauncher.start(settingsList);
        List<String> expected = new ArrayList<>();
        // The expected list keeps the configured order and drops tools without a panel, so the
        // comparison checks both the filtering and the order.
        for (MenuToolOption option : tools) {
            if (UiState.findPanel(option.getIdentifier()) != null) {
                expected.add(option.getIdentifier());
            }
        }
        List<String> listed = EditorLauncher.menuTools(editor);
        assertEquals(expected, listed);
        assertTrue(listed.contains("test_tool_registered"));
        assertFalse(listed.contains("test_tool_unregistered"));

        RecyclerView list = editor.findViewById(R.id.option_list);
        // the list shows the items that fit: scroll to the tool first
        list.scrollToPosition(listed.indexOf("test_tool_registered"));
        // Idling runs the layout that the scroll posted; without it, findViewByPosition may not
        // find the item yet.
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.getLayoutManager().findViewByPosition(listed.indexOf("test_tool_registered"));
        item.findViewById(R.id.content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("test_tool_registered", EditorLauncher.openTool(editor));
        // The accept button is expected to be visible once a tool other than the main menu is
        // open.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_accept).getVisibility());

        // Cancel is expected to return to the main menu, with UiStateMenu back on its ground
        // level.
        editor.findViewById(R.id.editor_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("imgly_tool_mainmenu", EditorLauncher.openTool(editor));
        assertTrue(editor.getStateHandler().getStateModel(UiStateMenu.class).isOnGround());
    }

    @Test
    public void missingFileEndsBrokenAndTheEditorSaysSo() throws Exception {
        // The file is never created, so the load has nothing to read.
        PhotoEditorActivity editor = EditorLauncher.start(new File(folder.getRoot(), "missing.jpg"));
        LoadState loadState = editor.getStateHandler().getStateModel(LoadState.class);
        assertTrue(loadState.isBroken());
        assertEquals(editor.getString(R.string.editor_source_broken), ShadowToast.getTextOfLatestToast());

        // Clearing the toasts means the next check can only pass on a toast from the second start,
        // a settings list with no source at all.
        ShadowToast.reset();
        EditorLauncher.start(new SettingsList());
        assertEquals(editor.getString(R.string.editor_source_broken), ShadowToast.getTextOfLatestToast());
    }
}
