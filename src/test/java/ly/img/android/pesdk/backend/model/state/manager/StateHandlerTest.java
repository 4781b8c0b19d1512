/*
 * Checks that a StateHandler built from LoadSettings with a photo source loads the photo's size
 * into LoadState, reloads when the source changes, and lays the image out when EditorShowState
 * gets a screen size. The load finishes off the test thread, so awaitWidth polls the source size
 * instead of asserting at once.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.editor.intent.EditorLauncher;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;

@RunWith(RobolectricTestRunner.class)
public class StateHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Uri photo(String name, int width, int height) throws Exception {
        // Writes a transparent photo of the given size into the temporary folder and returns its
        // Uri.
        return Uri.fromFile(EditorLauncher.writePhoto(folder.newFile(name), width, height, Color.TRANSPARENT));
    }

    /**
     * Polls every 10 ms for up to 10 s. The final assertion then fails with the actual width if
     * the load never arrived.
     */
    private static void awaitWidth(LoadState loadState, int width) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (loadState.getSourceSize().width != width && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(width, loadState.getSourceSize().width);
    }

    /**
     * The load of the photo runs through the calls of LoadState and EditorShowState: a resume
     * reaches LoadState on the main thread, a new source reaches it on the worker thread, and a
     * screen size reaches EditorShowState on the notifying thread. The main looper only runs when
     * the test idles it.
     */
    @Test
    public void eventsReachRegisteredModelsOnTheirThreads() throws Exception {
        SettingsList settingsList = new SettingsList();
        settingsList.getSettings(LoadSettings.class).setSource(photo("first.png", 30, 20));
        StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), settingsList);
        LoadState loadState = stateHandler.getStateModel(LoadState.class);
        EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);

        showState.onResume();
        // Nothing is loaded until the main looper runs the resume's work.
        assertFalse(loadState.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        awaitWidth(loadState, 30);

        // The source is changed on the handler's own LoadSettings, not on the settings list passed
        // in. The reload then arrives without idling the main looper.
        stateHandler.getStateModel(LoadSettings.class).setSource(photo("second.png", 50, 40));
        awaitWidth(loadState, 50);

        // On a 500 by 400 screen, the image rect is expected to stay at the photo's 50 by 40.
        showState.setScreenSize(0, 0, 500, 400);
        assertEquals(50, showState.getImageRect().width());
        assertEquals(40, showState.getImageRect().height());
    }
}
