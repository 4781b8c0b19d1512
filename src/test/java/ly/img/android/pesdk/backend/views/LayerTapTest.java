/*
 * Checks how taps on the editor preview select sticker layers. Two stickers are added to a
 * transparent 200 by 100 photo: one from the smart date group and one ordinary sticker. Taps are
 * given in image coordinates and mapped through the show state's combined transform to view
 * coordinates. Each is sent as a down and an up event, and the main looper is idled so the
 * selection settles. The test expects a tap on empty space to keep the selection, and a tap on an
 * unselected sticker to select it without changing its variant. A further tap on the selected
 * group must switch to another variant.
 */
package ly.img.android.pesdk.backend.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import app.fonts.StickerAsset;
import geometry.TransformMatrix;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerTapTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ImageStickerLayerSettings addSticker(StateHandler stateHandler, String id, double x) {
        StickerAsset asset = stateHandler.getStateModel(AssetConfig.class).getAsset(StickerAsset.class, id);
        // The layer is created through the state handler from the looked-up asset, then positioned
        // and added to the layer list.
        ImageStickerLayerSettings sticker = stateHandler.createSettingsModel(ImageStickerLayerSettings.class, asset);
        // The first argument is the sticker's x. At 0.25 and 0.75 of the 200-pixel width, the
        // stickers lie near x 50 and 150 of the photo, which is where the test's taps aim.
        sticker.setPosition(x, 0.5, 0f, 0.3);
        stateHandler.getStateModel(LayerListSettings.class).addLayer(sticker);
        // Idles so the addition, and the selection of the new layer, is handled before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return sticker;
    }

    private static void tap(StateHandler stateHandler, EditorPreview preview, float x, float y) {
        TransformMatrix matrix = stateHandler.getStateModel(EditorShowState.class).getCombinedTransform();
        float[] point = {x, y};
        // Converts the image-space point to view coordinates in place. The matrix is recycled
        // right after, so it must not be used again.
        matrix.mapPoints(point);
        matrix.recycle();
        long time = SystemClock.uptimeMillis();
        // A down then an up at the same time and place forms a tap with no movement.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, point[0], point[1], 0);
            preview.dispatchTouchEvent(event);
            // Each event is recycled after dispatch, since MotionEvent.obtain hands out pooled
            // instances.
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapSelectsTheStickerUnderTheFingerAndSwitchesTheVariantOfASelectedGroup() throws Exception {
        // Initialized by hand because Robolectric starts no content providers.
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 200, 100, Color.TRANSPARENT);
        PhotoEditorActivity editor = EditorLauncher.start(photo);
        EditorLauncher.setPreviewSurface(editor, true);
        EditorPreview preview = editor.getEditorPreview();
        StateHandler stateHandler = editor.getStateHandler();
        LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
        ImageStickerLayerSettings group = addSticker(stateHandler, "imgly_smart_sticker_date", 0.25);
        ImageStickerLayerSettings grin = addSticker(stateHandler, "imgly_sticker_emoticons_grin", 0.75);
        // The last added layer is the current one.
        assertSame(grin, layers.getCurrentLayer());

        // a tap beside both keeps the selection, a tap on the other sticker selects it
        tap(stateHandler, preview, 100, 50);
        assertSame(grin, layers.getCurrentLayer());
        // The group's asset id before any tap, used to tell a variant switch apart from a plain
        // selection.
        String variant = group.getStickerAsset().getAssetId();
        tap(stateHandler, preview, 50, 50);
        assertSame(group, layers.getCurrentLayer());
        assertEquals(variant, group.getStickerAsset().getAssetId());

        // a tap on the selected group shows its next variant
        tap(stateHandler, preview, 50, 50);
        assertSame(group, layers.getCurrentLayer());
        assertNotEquals(variant, group.getStickerAsset().getAssetId());
    }
}
