/*
 * Tests the editor activity across recreation under Robolectric. Each test writes a 40 by 20
 * transparent PNG with EditorLauncher.writePhoto, starts PhotoEditorActivity with that photo as
 * the load source and waits for the load. The tests check that a configuration change keeps the
 * same StateHandler and shows the main menu, that saved state passed through a Parcel rebuilds the
 * settings in a new handler, that the open tool survives recreation with working controls, and
 * that a result callback registered before recreation still runs.
 */
package app.editor.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;

@RunWith(RobolectricTestRunner.class)
public class EditorRecreateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs the main looper every 10 ms until LoadState reports loaded or 10 seconds pass; on
     * timeout it still returns the handler, so the later assertions are what fail.
     */
    private static StateHandler loaded(EditorActivity editor) throws InterruptedException {
        LoadState loadState = editor.getStateHandler().getStateModel(LoadState.class);
        long end = System.currentTimeMillis() + 10000;
        while (!loadState.isLoaded() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return editor.getStateHandler();
    }

    /**
     * Uses the same extras layout as EditorLauncher.start: the parcelled SettingsList under BUNDLE
     * inside a Bundle under SETTINGS_LIST.
     */
    private static Intent intent(File photo) {
        SettingsList settingsList = new SettingsList();
        settingsList.getSettings(LoadSettings.class).setSource(Uri.fromFile(photo));
        Bundle extra = new Bundle();
        extra.putParcelable("BUNDLE", settingsList);
        return new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class).putExtra("SETTINGS_LIST", extra);
    }

    /** Taps the entry at the position in the list of the editor's window. */
    private static void tap(PhotoEditorActivity editor, int listId, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not bound, so the
        // entry must already be laid out; idling afterwards runs the work the click posts.
        RecyclerView list = editor.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recreatedEditorKeepsItsSettings() throws Exception {
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 40, 20, Color.TRANSPARENT);
        Intent intent = intent(photo);

        ActivityController<PhotoEditorActivity> controller = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup();
        StateHandler stateHandler = loaded(controller.get());
        // The crop lies inside the 40 by 20 photo, so it is a value the restored state can hold
        // unchanged.
        RectF crop = new RectF(10, 5, 30, 15);
        stateHandler.getStateModel(TransformSettings.class).setCropRect(crop);

        // A configuration change hands the same state handler to the new activity.
        controller.recreate();
        // A recreate in the same process must hand over the handler itself, not a copy.
        assertSame(stateHandler, controller.get().getStateHandler());
        // The new window shows the main menu's tools.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = controller.get().findViewById(R.id.option_list);
        // The list in the new window must have one entry per registered main menu tool.
        assertEquals(EditorLauncher.menuTools(controller.get()).size(), menu.getAdapter().getItemCount());

        // The saved instance state, parcelled as after the end of the process, brings the settings back.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Writing the Bundle to a Parcel and reading it back with this class's loader forces the
        // settings through their parcel form, as after the process ends, instead of keeping object
        // references.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        // The same intent is used, so the crop can only come back from the saved state, not from
        // the extras.
        StateHandler restoredHandler = loaded(Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup(restored).get());
        assertNotSame(stateHandler, restoredHandler);
        assertEquals(Uri.fromFile(photo), restoredHandler.getStateModel(LoadSettings.class).getSource());
        // Copied into a plain RectF so assertEquals compares the coordinates with the crop set
        // before.
        assertEquals(crop, new RectF(restoredHandler.getStateModel(TransformSettings.class).getCropRect()));
    }

    @Test
    public void recreatedEditorShowsTheOpenToolWhoseControlsGoOnEditing() throws Exception {
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 40, 20, Color.TRANSPARENT);
        ActivityController<PhotoEditorActivity> controller = Robolectric.buildActivity(PhotoEditorActivity.class, intent(photo)).setup();
        loaded(controller.get());
        // The adjustment tool is found by its identifier in the main menu, so the tap does not
        // depend on menu order.
        tap(controller.get(), R.id.option_list, EditorLauncher.menuTools(controller.get()).indexOf("imgly_tool_adjustment"));

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoEditorActivity editor = controller.get();
        assertEquals("imgly_tool_adjustment", EditorLauncher.openTool(editor));
        // The adjustment's list in the new window picks brightness, whose slider shows.
        tap(editor, R.id.option_list, 1);
        // This control is looked up in the new window, which shows it works there and not only in
        // the discarded one.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.seek_slider).getVisibility());

        // Cancel goes back to the main menu's tools, in the new window.
        editor.findViewById(R.id.editor_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("imgly_tool_mainmenu", EditorLauncher.openTool(editor));
        View menu = editor.findViewById(R.id.option_list);
        assertTrue(menu.isShown());
        // After cancel the list must hold every main menu tool again, not the adjustment's
        // entries.
        assertEquals(EditorLauncher.menuTools(editor).size(), ((RecyclerView) menu).getAdapter().getItemCount());
    }

    @Test
    public void anActivityStartedForAResultAnswersItsCallbackAfterARotation() throws Exception {
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 40, 20, Color.TRANSPARENT);
        ActivityController<PhotoEditorActivity> controller = Robolectric.buildActivity(PhotoEditorActivity.class, intent(photo)).setup();
        loaded(controller.get());
        CountDownLatch answered = new CountDownLatch(1);
        // The callback belongs to the first activity; only the latch records that it ran.
        controller.get().startForResult(new Intent(Intent.ACTION_PICK), (resultCode, data) -> answered.countDown());
        shadowOf(Looper.getMainLooper()).idle();
        // The request code is read from the shadow's record of the started activity before the
        // recreate, since the new activity has no such record.
        int requestCode = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;

        controller.recreate();
        // Delivering the result to the new instance must still reach the callback registered on
        // the old one.
        controller.get().onActivityResult(requestCode, Activity.RESULT_OK, new Intent());
        // Waits up to 5 seconds for the callback; false here fails the test.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
    }
}
