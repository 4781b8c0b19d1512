/*
 * Builds a SettingsList with a 200 x 100 blue photo and three extra frame assets tied to 1:1 and
 * 16:9 crops, starts the editor on it and sets a square aspect. The frame tool and then its
 * replacement list are opened by taps, and the shown identifiers must include only frames that
 * suit the current crop. After a frame is picked, switching the aspect to 16:9 must swap it for
 * the wide frame that shares its second constructor argument, and the list must follow the new
 * crop.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.editor.brush.FrameLayer;
import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import app.fonts.Crop;
import app.fonts.FrameAsset;
import app.option.FrameOption;
import assetmap.AssetMap;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * The frame tool, opened from the main menu of the running editor, with image frames of two
 * groups for 1:1 and 16:9 crops besides the registered frames.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PhotoEditorActivity editor;

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private RecyclerView list() {
        return editor.getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolPanel().getView().findViewById(R.id.option_list);
    }

    /**
     * Scrolls and idles first, so the holder at that adapter position exists before it is tapped.
     */
    private void click(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content).performClick();
        idle();
    }

    /**
     * Reads identifiers from the adapter of the list that is open now, so rows off screen count
     * too.
     */
    private List<String> shownFrames() {
        OptionAdapter adapter = (OptionAdapter) list().getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(((FrameOption) adapter.getItem(i)).getIdentifier());
        }
        return ids;
    }

    @Test
    public void framesFitTheCropAndFollowItsAspect() throws Exception {
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 200, 100, Color.BLUE);
        SettingsList settingsList = new SettingsList();
        settingsList.getSettings(LoadSettings.class).setSource(Uri.fromFile(photo));
        AssetConfig assets = settingsList.getSettings(AssetConfig.class);
        Crop square = assets.getAssetMap(Crop.class).find("imgly_crop_1_1");
        Crop wide = assets.getAssetMap(Crop.class).find("imgly_crop_16_9");
        ImageSource image = ImageSource.create(R.drawable.imgly_frame_wood_passepartout_left);
        AssetMap<FrameAsset> frames = assets.getAssetMap(FrameAsset.class);
        // The second argument is 8 for other_wide and 7 for both gold frames; the aspect switch
        // below expects gold_square to become gold_wide, not other_wide.
        frames.add(new FrameAsset("other_wide", 8, wide, image));
        frames.add(new FrameAsset("gold_square", 7, square, image));
        frames.add(new FrameAsset("gold_wide", 7, wide, image));
        editor = EditorLauncher.start(settingsList);
        TransformSettings transform = editor.getStateHandler().getStateModel(TransformSettings.class);
        // Set before the frame tool opens, so the first list is built for the 1:1 crop.
        transform.setAspect(square);
        idle();

        // The tool's index in menuTools is used as the adapter position in the main menu.
        click(editor.findViewById(R.id.option_list), EditorLauncher.menuTools(editor).indexOf("imgly_tool_frame"));
        assertEquals("imgly_tool_frame", EditorLauncher.openTool(editor));
        // the first option replaces the frame
        click(list(), 0);
        assertEquals("imgly_tool_frame_replacement", EditorLauncher.openTool(editor));
        List<String> shown = shownFrames();
        // Of the added frames only gold_square suits 1:1, so the wide ones are left out and it is
        // listed first.
        assertEquals(List.of("gold_square", "imgly_frame_dia", "imgly_frame_art_decor", "imgly_frame_black_passepartout",
                "imgly_frame_wood_passepartout", "imgly_frame_none"), shown);

        click(list(), shown.indexOf("gold_square"));
        FrameSettings frameSettings = editor.getStateHandler().getStateModel(FrameSettings.class);
        assertEquals("gold_square", frameSettings.getFrameConfig().getAssetId());
        assertTrue(editor.getStateHandler().getStateModel(LayerListSettings.class).getLayers().contains(frameSettings));
        assertTrue(frameSettings.getLayer() instanceof FrameLayer);

        // Changing the aspect while a frame is set is expected to replace it with the wide frame
        // that shares gold_square's second argument.
        transform.setAspect(wide);
        idle();
        assertEquals("gold_wide", frameSettings.getFrameConfig().getAssetId());
        assertTrue(shownFrames().containsAll(List.of("other_wide", "gold_wide")));
        assertTrue(!shownFrames().contains("gold_square"));
    }
}
