/*
 * Exercises the sticker tool under Robolectric with native graphics, on an editor whose preview
 * has a surface so it renders and takes touches. openStickerTool starts the editor on a 200 × 100
 * photo; clickItem forces a list to lay out before clicking one of its items; toScreen maps image
 * pixels to preview pixels and touch dispatches multi-pointer events there, which
 * TextDesignToolTest reuses. The tests cover adding a sticker, moving, pinching, its opacity, flip
 * and delete options, undo and redo of a flip and a colour, a second sticker, a locked sticker,
 * and an image from the gallery that becomes a personal sticker. renderUntil lets rendering and
 * loading finish before positions are checked.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import app.option.ListOption;
import geometry.TransformMatrix;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.ThreadUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a plain image in one opaque colour, of the given size, into the temporary folder.
     */
    private File png(String name, int width, int height) throws Exception {
        return EditorLauncher.writePhoto(folder.newFile(name), width, height, Color.rgb(40, 120, 200));
    }

    /**
     * Starts the editor with a surface for its preview, as the window gives it, and opens the
     * sticker tool.
     */
    private PhotoEditorActivity openStickerTool() throws Exception {
        // Robolectric starts no content providers: initialize ML Kit as its provider does
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
        // The tests give positions in this photo's pixels, so its centre is (100, 50).
        PhotoEditorActivity editor = EditorLauncher.start(png("photo.png", 200, 100));
        EditorLauncher.setPreviewSurface(editor, true);
        // Drained right after the push so the sticker list panel exists before any lookup.
        editor.getStateHandler().getStateModel(UiStateMenu.class).pushToolById("imgly_tool_sticker_selection");
        idle();
        return editor;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the preview render and the worker load until the condition holds.
     */
    private static void renderUntil(java.util.function.BooleanSupplier condition) throws Exception {
        // Each frame waits up to 5 s for the GL thread to run its queue, sleeps 20 ms for work on
        // other threads, then drains the main looper; after 100 frames without the condition the
        // final assert fails the test.
        for (int frame = 0; frame < 100 && !condition.getAsBoolean(); frame++) {
            ThreadUtils.getGlThread().queueEventAndWait(5000, () -> { });
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void clickItem(RecyclerView list, int position) {
        // A forced measure and layout at 2000 × 100 pixels gives the list holders for its items
        // without a window layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 100);
        list.scrollToPosition(position);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content).performClick();
        idle();
    }

    static float[] toScreen(StateHandler stateHandler, float x, float y) {
        // The combined transform maps image pixels to preview pixels; it is recycled as soon as
        // the point is mapped, so it is never kept.
        TransformMatrix matrix = stateHandler.getStateModel(EditorShowState.class).getCombinedTransform();
        float[] point = {x, y};
        matrix.mapPoints(point);
        matrix.recycle();
        return point;
    }

    /**
     * Each float pair is one pointer whose id is its index in the arguments; the event carries no
     * meta state, buttons, flags or source, has precision 1 on both axes, and is recycled after
     * dispatch.
     */
    static void touch(View view, int action, float[]... pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][0];
            coords[i].y = pointers[i][1];
        }
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, pointers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void stickerIsAddedMovedEditedAndDeleted() throws Exception {
        PhotoEditorActivity editor = openStickerTool();
        StateHandler stateHandler = editor.getStateHandler();
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
        View panelView = menu.getCurrentToolPanel().getView();

        // the emoticons category, then its first sticker
        clickItem(panelView.findViewById(R.id.listView), 1);
        clickItem(panelView.findViewById(R.id.recyclerView), 0);
        // Picking a sticker makes its new layer the current one.
        ImageStickerLayerSettings sticker = (ImageStickerLayerSettings) layers.getCurrentLayer();
        assertEquals("imgly_sticker_emoticons_grin", sticker.getStickerAsset().getAssetId());
        assertTrue(sticker.selected);
        assertEquals("imgly_tool_sticker_options", EditorLauncher.openTool(editor));

        // rendered once, the sticker stands in the middle of the image
        renderUntil(sticker::isInitialPositionSet);
        assertEquals(0.5, sticker.getNormalizedX(), 0.01);
        assertEquals(0.5, sticker.getNormalizedY(), 0.01);

        // a drag of one finger moves it by as much in the image
        EditorPreview preview = editor.getEditorPreview();
        // The image centre, where the sticker starts, and a point 30 px left and 25 px down of it.
        float[] center = toScreen(stateHandler, 100, 50);
        float[] moved = toScreen(stateHandler, 70, 75);
        touch(preview, MotionEvent.ACTION_DOWN, center);
        touch(preview, MotionEvent.ACTION_MOVE, moved);
        touch(preview, MotionEvent.ACTION_UP, moved);
        // Moved by -30 of 200 px and +25 of 100 px: x is 0.5 - 0.15 = 0.35 and y is 0.5 + 0.25 =
        // 0.75.
        assertEquals(0.35, sticker.getNormalizedX(), 0.01);
        assertEquals(0.75, sticker.getNormalizedY(), 0.01);

        // two fingers that spread to twice their distance and turn by 30 degrees scale and turn it
        double size = sticker.getStickerSize();
        float rotation = sticker.getRotation();
        float[] a = toScreen(stateHandler, 60, 60);
        float[] b = toScreen(stateHandler, 80, 60);
        double turn = Math.toRadians(30);
        // a and b share image y 60, so their screen offset is taken as horizontal; b2 lies at
        // twice that distance from a, turned 30 degrees about it.
        float[] b2 = {(float) (a[0] + 2 * (b[0] - a[0]) * Math.cos(turn)), (float) (a[1] + 2 * (b[0] - a[0]) * Math.sin(turn))};
        touch(preview, MotionEvent.ACTION_DOWN, a);
        // Pointer index 1 shifted into the action marks the second pointer as the one going down;
        // its going up below is marked the same way.
        touch(preview, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b);
        touch(preview, MotionEvent.ACTION_MOVE, a, b2);
        touch(preview, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b2);
        touch(preview, MotionEvent.ACTION_UP, a);
        assertEquals(2 * size, sticker.getStickerSize(), 0.02);
        assertEquals(rotation + 30, sticker.getRotation(), 0.5);

        // the options: opacity through the slider, a flip through the quick options
        View optionsView = menu.getCurrentToolPanel().getView();
        RecyclerView options = optionsView.findViewById(R.id.optionList);
        clickItem(options, 1);
        // Lets the panel's delayed work run for 500 ms after the option is picked, before the
        // slider is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SeekSlider slider = optionsView.findViewById(R.id.seekBar);
        // With a 232 px layout and a 16 px inset on each side the track is 200 px, so x = 16 +
        // 0.25 × 200 = 66 is a quarter along it.
        slider.layout(0, 0, 232, 40);
        touch(slider, MotionEvent.ACTION_DOWN, new float[] {16 + 0.25f * 200, 20});
        touch(slider, MotionEvent.ACTION_UP, new float[] {16 + 0.25f * 200, 20});
        assertEquals(0.25f, sticker.getOpacity(), 0.01f);
        assertFalse(sticker.isHorizontalFlipped());
        // Quick option 3 is the horizontal flip; option 1 below deletes the sticker.
        clickItem(optionsView.findViewById(R.id.quickOptionList), 3);
        assertTrue(sticker.isHorizontalFlipped());

        // delete
        clickItem(optionsView.findViewById(R.id.quickOptionList), 1);
        // Deleting the only layer leaves the list empty and no current layer.
        assertTrue(layers.getLayers().isEmpty());
        assertNull(layers.getCurrentLayer());
    }

    /**
     * Adds the first emoticon through the open sticker list; its options open.
     */
    private static ImageStickerLayerSettings addSticker(PhotoEditorActivity editor) {
        // Index 1 of the category list and the first sticker in it give the grin emoticon, as the
        // first test asserts.
        View panelView = editor.getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolPanel().getView();
        clickItem(panelView.findViewById(R.id.listView), 1);
        clickItem(panelView.findViewById(R.id.recyclerView), 0);
        return (ImageStickerLayerSettings) editor.getStateHandler().getStateModel(LayerListSettings.class).getCurrentLayer();
    }

    private static RecyclerView quickOptions(PhotoEditorActivity editor) {
        return editor.getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolPanel().getView().findViewById(R.id.quickOptionList);
    }

    @Test
    public void flipIsUndoneAndRedone() throws Exception {
        PhotoEditorActivity editor = openStickerTool();
        ImageStickerLayerSettings sticker = addSticker(editor);
        clickItem(quickOptions(editor), 3);
        assertTrue(sticker.isHorizontalFlipped());
        // undo, then redo
        clickItem(quickOptions(editor), 6);
        assertFalse(sticker.isHorizontalFlipped());
        assertEquals(0f, sticker.getRotation(), 0.01f);
        // The redone flip comes back with a rotation of 180 degrees, where the undone state had 0.
        clickItem(quickOptions(editor), 7);
        assertTrue(sticker.isHorizontalFlipped());
        assertEquals(180f, sticker.getRotation(), 0.01f);
    }

    /**
     * Opens the ink colour of the sticker from its options and taps the white entry.
     */
    private static void pickInkColour(PhotoEditorActivity editor) {
        UiStateMenu menu = editor.getStateHandler().getStateModel(UiStateMenu.class);
        // Option 2 of the sticker options opens the ink colour tool; item 2 of its colour list
        // gives the 0xffffffff checked by the callers.
        clickItem(menu.getCurrentToolPanel().getView().findViewById(R.id.optionList), 2);
        assertEquals("imgly_tool_sticker_ink_color", EditorLauncher.openTool(editor));
        clickItem(menu.getCurrentToolPanel().getView().findViewById(R.id.option_list), 2);
    }

    @Test
    public void colourCancelKeepsTheFlipAndAnAcceptedColourIsUndoneAndRedone() throws Exception {
        PhotoEditorActivity editor = openStickerTool();
        View panelView = editor.getStateHandler().getStateModel(UiStateMenu.class).getCurrentToolPanel().getView();
        // a shape (it has an ink colour), flipped; its colour picked, then Cancel
        clickItem(panelView.findViewById(R.id.listView), 2);
        clickItem(panelView.findViewById(R.id.recyclerView), 0);
        ImageStickerLayerSettings sticker = (ImageStickerLayerSettings) editor.getStateHandler().getStateModel(LayerListSettings.class).getCurrentLayer();
        // The shape's own ink colour, kept to compare against after cancel and undo.
        int ink = sticker.getColorizeColor();
        clickItem(quickOptions(editor), 3);
        pickInkColour(editor);
        assertEquals(0xffffffff, sticker.getColorizeColor());
        // Cancel leaves the colour tool and restores the colour it opened with, while the flip
        // made before it stays.
        editor.findViewById(R.id.editor_cancel).performClick();
        idle();
        assertEquals(ink, sticker.getColorizeColor());
        assertTrue(sticker.isHorizontalFlipped());

        // accepted, the colour is one step of the options' history, the flip the one before
        pickInkColour(editor);
        editor.findViewById(R.id.editor_accept).performClick();
        idle();
        clickItem(quickOptions(editor), 6);
        assertEquals(ink, sticker.getColorizeColor());
        assertTrue(sticker.isHorizontalFlipped());
        clickItem(quickOptions(editor), 6);
        assertFalse(sticker.isHorizontalFlipped());
        // Two redos replay the flip first and then the colour.
        clickItem(quickOptions(editor), 7);
        clickItem(quickOptions(editor), 7);
        assertEquals(0xffffffff, sticker.getColorizeColor());
        assertTrue(sticker.isHorizontalFlipped());
    }

    @Test
    public void addOpensTheStickerListForASecondSticker() throws Exception {
        PhotoEditorActivity editor = openStickerTool();
        ImageStickerLayerSettings first = addSticker(editor);
        // Quick option 0 goes back to the sticker list while the first sticker stays on the image.
        clickItem(quickOptions(editor), 0);
        assertEquals("imgly_tool_sticker_selection", EditorLauncher.openTool(editor));
        ImageStickerLayerSettings second = addSticker(editor);
        // Both layers are kept and the second one is a new object.
        assertEquals(2, editor.getStateHandler().getStateModel(LayerListSettings.class).getLayers().size());
        assertNotSame(first, second);
        assertEquals("imgly_tool_sticker_options", EditorLauncher.openTool(editor));
    }

    @Test
    public void aLockedStickerIsNotMovedByADrag() throws Exception {
        PhotoEditorActivity editor = openStickerTool();
        ImageStickerLayerSettings sticker = addSticker(editor);
        renderUntil(sticker::isInitialPositionSet);
        // Quick option 4 locks the sticker; the same drag as in the first test then leaves it at
        // the image centre.
        clickItem(quickOptions(editor), 4);
        StateHandler stateHandler = editor.getStateHandler();
        float[] center = toScreen(stateHandler, 100, 50);
        float[] moved = toScreen(stateHandler, 70, 75);
        touch(editor.getEditorPreview(), MotionEvent.ACTION_DOWN, center);
        touch(editor.getEditorPreview(), MotionEvent.ACTION_MOVE, moved);
        touch(editor.getEditorPreview(), MotionEvent.ACTION_UP, moved);
        assertEquals(0.5, sticker.getNormalizedX(), 0.01);
        assertEquals(0.5, sticker.getNormalizedY(), 0.01);
    }

    @Test
    public void galleryImageBecomesAPersonalSticker() throws Exception {
        PhotoEditorActivity editor = openStickerTool();
        StateHandler stateHandler = editor.getStateHandler();
        View panelView = stateHandler.getStateModel(UiStateMenu.class).getCurrentToolPanel().getView();

        // the gallery entry asks the gallery for an image
        clickItem(panelView.findViewById(R.id.listView), 0);
        // The click starts an activity for result; the shadow records that intent instead of
        // launching anything.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // Answers with a 30 × 20 image in the temporary folder, as a gallery would after a pick.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("picked.png", 30, 20))));

        LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
        // The picked image is loaded asynchronously, so frames are rendered until a current layer
        // exists.
        renderUntil(() -> layers.getCurrentLayer() != null);
        ImageStickerLayerSettings sticker = (ImageStickerLayerSettings) layers.getCurrentLayer();
        assertTrue(sticker.getStickerAsset().getAssetId().startsWith("imgly_upload_"));
        ListOption personal = (ListOption) stateHandler.getStateModel(UiConfigSticker.class).findCategory("imgly_sticker_category_personal");
        assertEquals(1, personal.getItems().size());
        assertEquals(sticker.getStickerAsset().getAssetId(), personal.getItems().get(0).getIdentifier());
        // The personal category holds only the new sticker and is the second entry of the sticker
        // lists.
        assertSame(personal, stateHandler.getStateModel(UiConfigSticker.class).getStickerLists().get(1));
    }
}
