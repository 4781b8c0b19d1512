/*
 * Runs the sprite duration tool on Robolectric, with native graphics, against a sticker layer on a
 * 40 by 30 transparent photo. The video end is set to 10 seconds, which gives the slider its time
 * range. Each test adds grin sticker layers, idles the main looper so that the posted UI work
 * runs, and pushes the tool by its id. One test drags the slider's thumbs and checks the layer's
 * start and end times. The other sets the times straight on the slider, cancels, and checks that
 * the layers and the start time are as they were before the tool opened.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.fonts.StickerAsset;
import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteDurationToolTest {
    /**
     * One second in nanoseconds, the unit of the layer's time getters and of setVideoEndTime.
     */
    private static final long SECOND = 1_000_000_000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every event is at y = 10, which lies inside the slider's 50 px height once it is laid out.
     */
    private static void drag(View view, int action, float x) {
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void sliderSetsTheStickersStartAndEnd() throws Exception {
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 40, 30, Color.TRANSPARENT);
        PhotoEditorActivity editor = EditorLauncher.start(photo);
        StateHandler stateHandler = editor.getStateHandler();
        // With the video 10 seconds long and the slider 1000 px wide, each 100 px of slider stands
        // for one second.
        stateHandler.getStateModel(VideoState.class).setVideoEndTime(10 * SECOND);
        StickerAsset grin = stateHandler.getStateModel(AssetConfig.class).getAssetMap(StickerAsset.class).find("imgly_sticker_emoticons_grin");
        ImageStickerLayerSettings sticker = stateHandler.createSettingsModel(ImageStickerLayerSettings.class, grin);
        stateHandler.getStateModel(LayerListSettings.class).addLayer(sticker);

        // the added sticker opens its options, from which the tool is opened
        shadowOf(Looper.getMainLooper()).idle();
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        menu.pushToolById(SpriteDurationToolPanel.TOOL_ID);
        shadowOf(Looper.getMainLooper()).idle();
        // The message prints whatever panel is open, should it be another one.
        assertTrue(String.valueOf(menu.getCurrentToolPanel()), menu.getCurrentToolPanel() instanceof SpriteDurationToolPanel);

        TrimSpriteSlider slider = menu.getCurrentToolPanel().getView().findViewById(R.id.trim_sprite_slider);
        // The slider is measured and laid out by hand at 1000 by 50, which fixes how x maps to
        // time: x = 200 gives 2 seconds and x = 700 gives 7 seconds.
        slider.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 1000, 50);
        // the start thumb from 0 to 2 s, then the end thumb (at the video's end) back to 7 s
        drag(slider, MotionEvent.ACTION_DOWN, 0);
        drag(slider, MotionEvent.ACTION_MOVE, 200);
        drag(slider, MotionEvent.ACTION_UP, 200);
        drag(slider, MotionEvent.ACTION_DOWN, 1000);
        drag(slider, MotionEvent.ACTION_MOVE, 700);
        drag(slider, MotionEvent.ACTION_UP, 700);

        // From the drags above, 200 px gives 2 seconds and 700 px gives 7 seconds.
        assertEquals(2 * SECOND, sticker.getStartTimeInNano());
        assertEquals(7 * SECOND, sticker.getEndTimeInNano());
    }

    @Test
    public void cancelKeepsTheLayers() throws Exception {
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 40, 30, Color.TRANSPARENT);
        PhotoEditorActivity editor = EditorLauncher.start(photo);
        StateHandler stateHandler = editor.getStateHandler();
        stateHandler.getStateModel(VideoState.class).setVideoEndTime(10 * SECOND);
        StickerAsset grin = stateHandler.getStateModel(AssetConfig.class).getAssetMap(StickerAsset.class).find("imgly_sticker_emoticons_grin");
        LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
        // A first sticker layer that is not kept, so the count below can show that cancel neither
        // removed nor added layers.
        layers.addLayer(stateHandler.createSettingsModel(ImageStickerLayerSettings.class, grin));
        ImageStickerLayerSettings sticker = stateHandler.createSettingsModel(ImageStickerLayerSettings.class, grin);
        layers.addLayer(sticker);
        shadowOf(Looper.getMainLooper()).idle();
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        menu.pushToolById(SpriteDurationToolPanel.TOOL_ID);
        shadowOf(Looper.getMainLooper()).idle();
        ((TrimSpriteSlider) menu.getCurrentToolPanel().getView().findViewById(R.id.trim_sprite_slider)).setLayerTime(2 * SECOND, 7 * SECOND);
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.editor_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel leaves the duration tool and returns to the sticker options under it.
        assertEquals("imgly_tool_sticker_options", EditorLauncher.openTool(editor));
        assertEquals(2, layers.getLayers().size());
        assertTrue(layers.getLayers().contains(sticker));
        // The start time set on the slider is undone, and the sticker starts at 0 again.
        assertEquals(0, sticker.getStartTimeInNano());
    }
}
