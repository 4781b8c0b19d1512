/*
 * Tests the filter tool on an 80 x 60 transparent photo, with the preview surface on and GLES
 * calls shadowed by RecordingGLES20 for the whole class. openFilterTool pushes the tool straight
 * onto the UiStateMenu stack. The tests then pick list items, move the intensity SeekBar or set
 * FilterSettings directly, render a few GL frames and read back the screen writer name and the
 * uniform values the shadow recorded. Each test compares FilterSettings with what reached the GL
 * calls, which covers both the settings path and the render path.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import app.option.NamedOption;
import asset.HatchAsset;
import effectmodel.AbsEffect;
import filter.R;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The class-level shadow makes every test record GL calls, so each test can read uniforms after
 * render.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class FilterToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PhotoEditorActivity editor;
    private StateHandler stateHandler;

    /**
     * Sets editor and stateHandler for the test and returns the entry at position 1 of the tool
     * stack, which is the pushed filter panel once the looper has run.
     */
    private FilterToolPanel openFilterTool() throws Exception {
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 80, 60, Color.TRANSPARENT);
        editor = EditorLauncher.start(photo);
        stateHandler = editor.getStateHandler();
        EditorLauncher.setPreviewSurface(editor, true);
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        menu.pushToolById("imgly_tool_filter");
        // Pushing posts its work to the main looper, and idle runs that work before the open tool
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("imgly_tool_filter", EditorLauncher.openTool(editor));
        return (FilterToolPanel) menu.getToolStack().get(1).toolPanel;
    }

    /**
     * Three empty GL tasks, each followed by a main-looper idle, let the preview draw frames after
     * a settings change before any uniforms are read.
     */
    private void render() throws Exception {
        for (int frame = 0; frame < 3; frame++) {
            ThreadUtils.getGlThread().queueEventAndWait(5000, () -> { });
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void pick(FilterToolPanel panel, String id) throws Exception {
        RecyclerView list = panel.getView().findViewById(R.id.option_list);
        int position = 0;
        while (!panel.getShownItems().get(position).getIdentifier().equals(id)) position++;
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The view holder exists only after the scroll and idle have laid the row out, and the
        // click lands on its contentHolder.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.contentHolder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheRegisteredFiltersWithPreviews() throws Exception {
        FilterToolPanel panel = openFilterTool();
        List<String> registered = new ArrayList<>();
        for (AbsEffect effect : stateHandler.getStateModel(AssetConfig.class).getAssetMap(AbsEffect.class).toList()) {
            registered.add(effect.getAssetId());
        }
        List<String> listed = new ArrayList<>();
        for (NamedOption option : panel.getShownItems()) {
            listed.add(option.getIdentifier());
        }
        // Seventy filters are registered, and the list must show all of them in registry order.
        assertEquals(70, registered.size());
        assertEquals(registered, listed);
        RecyclerView list = panel.getView().findViewById(R.id.option_list);
        assertEquals(70, list.getAdapter().getItemCount());
        // The child at index 1 is the second laid-out row, and its preview view must be visible.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.preview).getVisibility());
    }

    @Test
    public void pickedFilterAndIntensityReachTheFilterOperation() throws Exception {
        FilterToolPanel panel = openFilterTool();
        FilterSettings settings = stateHandler.getStateModel(FilterSettings.class);
        SeekBar intensity = panel.getView().findViewById(R.id.filter_intensity);
        render();

        pick(panel, "imgly_duotone_breezy");
        assertEquals("imgly_duotone_breezy", settings.getFilterValue2().getAssetId());
        assertEquals(View.VISIBLE, intensity.getVisibility());
        // Progress 60 on the bar becomes intensity 0.6 in the settings at once, before any idle.
        intensity.setProgress(60);
        assertEquals(0.6f, settings.getFilterIntensity(), 1e-6f);
        shadowOf(Looper.getMainLooper()).idle();
        // Adapter position 1 is read as the row of the picked filter; the idle before it lets the
        // list rebind so the row shows 60%.
        TextView value = panel.getView().<RecyclerView>findViewById(R.id.option_list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.value);
        assertEquals(View.VISIBLE, value.getVisibility());
        assertEquals("60%", value.getText().toString());
        render();
        assertEquals("duotone", RecordingGLES20.screenImageWriter());
        // Colours are compared as RGBA floats, with each byte divided by 255 and alpha set to 1.
        assertArrayEquals(new float[]{0x1E / 255f, 0x4A / 255f, 0x5C / 255f, 1f}, RecordingGLES20.uniforms.get("u_dark"), 1e-6f);
        assertArrayEquals(new float[]{0xC4 / 255f, 0xEC / 255f, 0xF5 / 255f, 1f}, RecordingGLES20.uniforms.get("u_light"), 1e-6f);
        assertArrayEquals(new float[]{0.6f}, RecordingGLES20.uniforms.get("u_intensity"), 1e-6f);

        pick(panel, "imgly_lut_ad1920");
        intensity.setProgress(30);
        render();
        assertEquals("imgly_lut_ad1920", settings.getFilterValue2().getAssetId());
        assertEquals("lut", RecordingGLES20.screenImageWriter());
        assertArrayEquals(new float[]{0.3f}, RecordingGLES20.uniforms.get("u_intensity"), 1e-6f);
        // The LUT uniforms are checked exactly, with zero tolerance.
        assertArrayEquals(new float[]{8f}, RecordingGLES20.uniforms.get("u_hTileCount"), 0f);
        assertArrayEquals(new float[]{512f}, RecordingGLES20.uniforms.get("u_texRes"), 0f);

        // "none": the image reaches the screen as the filter got it
        pick(panel, AbsEffect.DEFAULT.getAssetId());
        render();
        assertEquals(AbsEffect.DEFAULT, settings.getFilterValue2());
        // With no filter picked, the intensity bar is hidden and the screen pass is neither LUT
        // nor duotone.
        assertEquals(View.INVISIBLE, intensity.getVisibility());
        assertNotEquals("lut", RecordingGLES20.screenImageWriter());
        assertNotEquals("duotone", RecordingGLES20.screenImageWriter());
    }

    @Test
    public void aHatchFilterIsDrawnAtThePickedIntensity() throws Exception {
        openFilterTool();
        FilterSettings settings = stateHandler.getStateModel(FilterSettings.class);
        // An anonymous HatchAsset subclass is set on the settings directly, bypassing the list.
        // Its uniform is named intensity, without the u_ prefix the other shaders use.
        settings.setFilter(new HatchAsset("hatch") { });
        settings.setFilterIntensity(0.4f);
        render();
        assertArrayEquals(new float[]{0.4f}, RecordingGLES20.uniforms.get("intensity"), 1e-6f);
    }
}
