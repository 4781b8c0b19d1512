package app.editor.intent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.option.MenuToolOption;
import config.ConfigProvider;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;

/**
 * The host's part of the editor under Robolectric: starts the editor on the photo given as
 * {@code -Dphoto=<file>}, prints the open tool, the main menu's tools and the loaded image's size,
 * and writes a PNG of the editor window ({@code -Dout=<file>}, by default target/editor.png).
 *
 * <pre>mvn -q test -Dtest=EditorLauncher -Dphoto=&lt;file&gt;</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLauncher {

    @Test
    public void launch() throws Exception {
        String photo = System.getProperty("photo");
        if (photo == null) {
            throw new IllegalArgumentException("Name the photo: -Dphoto=<file>");
        }
        PhotoEditorActivity editor = start(new File(photo).getAbsoluteFile());
        LoadState loadState = editor.getStateHandler().getStateModel(LoadState.class);
        System.out.println("open tool: " + openTool(editor));
        System.out.println("main menu tools: " + menuTools(editor));
        System.out.println(loadState.isBroken()
                ? "image: could not be loaded"
                : "image size: " + loadState.getSourceSize().width + "x" + loadState.getSourceSize().height);
        File out = new File(System.getProperty("out", "target/editor.png")).getAbsoluteFile();
        writeScreenshot(editor, out);
        System.out.println("screenshot: " + out);
    }

    /**
     * Starts the editor with a settings list whose load source is the photo, under the extras the
     * editor reads, and waits until the photo is loaded.
     */
    public static PhotoEditorActivity start(File photo) throws InterruptedException {
        SettingsList settingsList = new SettingsList();
        settingsList.getSettings(LoadSettings.class).setSource(Uri.fromFile(photo));
        return start(settingsList);
    }

    /**
     * Starts the editor in video mode (the video product) with the video as its load source.
     */
    public static PhotoEditorActivity startVideo(File video) throws InterruptedException {
        SettingsList settingsList = new SettingsList(ConfigProvider.VESDK) { };
        settingsList.getSettings(LoadSettings.class).setSource(Uri.fromFile(video));
        return start(settingsList);
    }

    public static PhotoEditorActivity start(SettingsList settingsList) throws InterruptedException {
        Bundle settings = new Bundle();
        settings.putParcelable("BUNDLE", settingsList);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class);
        intent.putExtra("SETTINGS_LIST", settings);
        ActivityController<PhotoEditorActivity> controller = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup();
        PhotoEditorActivity editor = controller.get();
        LoadState loadState = editor.getStateHandler().getStateModel(LoadState.class);
        long end = System.currentTimeMillis() + 10000;
        while (!loadState.isLoaded() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the events of the finished load reach the views on the main thread
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    public static String openTool(EditorActivity editor) {
        return editor.getStateHandler().getStateModel(UiStateMenu.class).getCurrentPanel().getId();
    }

    public static List<String> menuTools(EditorActivity editor) {
        MenuToolPanel menu = (MenuToolPanel) editor.getStateHandler().getStateModel(UiStateMenu.class).getToolStack().get(0).toolPanel;
        List<String> ids = new ArrayList<>();
        for (MenuToolOption option : menu.getRegisteredTools()) {
            ids.add(option.getIdentifier());
        }
        return ids;
    }

    static void writeScreenshot(EditorActivity editor, File out) throws Exception {
        View window = editor.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
