/*
 * Exercises photo export end to end through the editor UI. Each test writes a solid-colour photo,
 * starts the editor on it, and points the output at a temporary folder. It then presses accept and
 * waits for the activity to finish with a result. Checks cover the written file's name, type and
 * size, the export-done call count, the watermark's drawn size, and background removal's output
 * and preview. Robolectric shadows stand in for GL: one returns a synthetic image from
 * glReadPixels, another records bitmaps uploaded as textures. Static fields on these helpers carry
 * state between the export threads and the test.
 */
package ly.img.android.pesdk.backend.operator.rox.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Looper;
import android.widget.EditText;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import app.events.CallProvider;
import app.handlers.UiHandlers;
import geometry.Size2;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable;
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings;
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.WatermarkSettings;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PhotoEditorActivity open(String name, Bitmap.CompressFormat format) throws Exception {
        // Defaults to a 200 by 100 photo, the size the JPEG test checks and the watermark test
        // derives 20 from.
        return open(name, format, 200, 100);
    }

    private PhotoEditorActivity open(String name, Bitmap.CompressFormat format, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The colour's blue channel is 40, so no photo pixel passes the text test's check of blue
        // above 200.
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        File photo = folder.newFile(name);
        try (OutputStream stream = new FileOutputStream(photo)) {
            // Quality 90 only matters for JPEG; PNG ignores it.
            bitmap.compress(format, 90, stream);
        }
        PhotoEditorActivity editor = EditorLauncher.start(photo);
        SaveSettings saveSettings = editor.getStateHandler().getStateModel(SaveSettings.class);
        saveSettings.setOutputFolder(new File(folder.getRoot(), "out").getPath());
        // The JPEG test expects the <yyyy> token to become the current four-digit year and the
        // extension to follow the source format, giving edited_2024.jpg in a year 2024.
        saveSettings.setOutputName("edited_<yyyy>");
        return editor;
    }

    /**
     * Taps save on the main menu and waits until the editor hands back the result.
     */
    private File save(PhotoEditorActivity editor) throws Exception {
        // Polls for up to 10 s, idling the main looper and sleeping 10 ms between checks, until
        // the activity is finishing. If it never finishes, the loop still ends and the result-code
        // assertion decides.
        editor.findViewById(R.id.editor_accept).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!editor.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The returned file comes from the result intent's data Uri, so callers check where the
        // editor says it wrote.
        return new File(shadowOf(editor).getResultIntent().getData().getPath());
    }

    private static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: outMimeType, outWidth and outHeight are filled without decoding
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    /**
     * Counts the ends of exports.
     */
    static class DoneCounter implements CallProvider {
        /**
         * Atomic so the handler can count from whichever thread runs it while the test reads the
         * value.
         */
        final AtomicInteger count = new AtomicInteger();
        private final Map<String, CallHandler> calls =
                Collections.singletonMap("EditorSaveState.EXPORT_DONE", (context, target, forced) -> count.incrementAndGet());

        public Map<String, CallHandler> getSynchronyCalls() { return calls; }
        public Map<String, CallHandler> getMainThreadCalls() { return Collections.emptyMap(); }
        public Map<String, CallHandler> getWorkerThreadCalls() { return Collections.emptyMap(); }
        public CallHandler getInitCall() { return (context, target, forced) -> { }; }
    }

    @Test
    public void savingAJpegWritesAJpegOfTheImageSizeUnderTheConfiguredNameOnce() throws Exception {
        PhotoEditorActivity editor = open("photo.jpg", Bitmap.CompressFormat.JPEG);
        DoneCounter done = new DoneCounter();
        // The counter is put in UiHandlers' map under its class and also registered on the state
        // handler before saving.
        UiHandlers.handlers.put(DoneCounter.class, done);
        editor.getStateHandler().register(done);

        File file = save(editor);
        String year = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
        assertEquals(new File(new File(folder.getRoot(), "out"), "edited_" + year + ".jpg"), file);
        BitmapFactory.Options options = bounds(file);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(200, options.outWidth);
        assertEquals(100, options.outHeight);
        // Waits briefly and idles again so any export-done call posted after the activity finished
        // is counted before the check that there was exactly one.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, done.count.get());
        // The result also carries the source photo's Uri under SOURCE_URI.
        assertEquals(Uri.fromFile(new File(folder.getRoot(), "photo.jpg")), shadowOf(editor).getResultIntent().getParcelableExtra("SOURCE_URI"));
    }

    @Test
    public void aPngSourceGivesAPng() throws Exception {
        File file = save(open("photo.png", Bitmap.CompressFormat.PNG));
        assertTrue(file.getName().endsWith(".png"));
        // The PNG source gives a .png name and PNG content, not JPEG.
        assertEquals("image/png", bounds(file).outMimeType);
    }

    /**
     * A watermark image that notes the size it is drawn at.
     */
    public static class Mark extends CanvasDecoderDrawable {
        /**
         * Static and volatile: the editor creates the drawable through the class passed to
         * ImageSource.create, so the test cannot hold the instance, and a write from a drawing
         * thread must be visible to the test's read.
         */
        static volatile int drawnWidth;

        public Mark(Context context) {
            super(context);
        }

        @Override
        public Size2 calculateSize() {
            // Intrinsic size of 10 by 10; the asserted drawn width of 20 shows the export scales
            // the mark to the image rather than using this size.
            return new Size2(10, 10);
        }

        @Override
        public void draw(Canvas canvas) {
            // Records the width of the canvas the mark is drawn into, which is the watermark's
            // drawn size.
            drawnWidth = canvas.getWidth();
        }
    }

    @Test
    public void theExportChainDrawsTheWatermark() throws Exception {
        PhotoEditorActivity editor = open("photo.jpg", Bitmap.CompressFormat.JPEG);
        // Reset, since the static value survives from earlier tests.
        Mark.drawnWidth = 0;
        editor.getStateHandler().getStateModel(WatermarkSettings.class).setImage(ImageSource.create(Mark.class));
        save(editor);
        // the watermark's size is a fifth of the image's shorter side
        assertEquals(20, Mark.drawnWidth);
    }

    /**
     * Robolectric's GL draws nothing: what is read back is a sun on a plain sky.
     */
    @Implements(GLES20.class)
    public static class SunReadBack extends ShadowGLES20 {
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            // Absolute puts on a duplicate leave the caller's buffer position unchanged.
            ByteBuffer buffer = ((ByteBuffer) pixels).duplicate(); // big-endian: RGBA as written
            for (int i = 0; i < width * height; i++) {
                // A pixel is sun when it lies within a quarter of the height from the centre. For
                // a 400 by 300 read, that is within 75 pixels of (200, 150). i % width is the
                // column and i / width the row, both integer arithmetic.
                boolean sun = Math.hypot(i % width - width / 2.0, i / width - height / 2.0) < height / 4.0;
                // Each pixel is written as one 4-byte int at byte offset i * 4.
                buffer.putInt(i * 4, sun ? 0xFFDC00FF : 0x64A0FFFF);
            }
        }
    }

    @Test
    @Config(shadows = SunReadBack.class)
    public void backgroundRemovalRunsTheMaskStepThroughTheSegmenter() throws Exception {
        // Robolectric starts no content providers: initialize ML Kit as its provider does
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
        // 400 by 300 is the size the cut-out must keep.
        PhotoEditorActivity editor = open("photo.jpg", Bitmap.CompressFormat.JPEG, 400, 300);
        BackgroundRemovalState state = editor.getStateHandler().getStateModel(BackgroundRemovalState.class);
        // Support is unknown before any segmentation has run.
        assertEquals(BackgroundRemovalState.SupportState.UNKNOWN, state.getSupport());
        editor.getStateHandler().getStateModel(BackgroundRemovalSettings.class).setRemoveBackground(true);
        File file = save(editor);
        // the segmenter found the sun in the export's image, and the cut-out keeps the photo's size
        assertEquals(BackgroundRemovalState.SupportState.YES, state.getSupport());
        BitmapFactory.Options options = bounds(file);
        // The source was a JPEG, yet the cut-out is written as PNG.
        assertEquals("image/png", options.outMimeType);
        assertEquals(400, options.outWidth);
        assertEquals(300, options.outHeight);
    }

    @Test
    @Config(shadows = SunReadBack.class)
    public void thePreviewRendersTheMaskWhenItArrives() throws Exception {
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
        PhotoEditorActivity editor = open("photo.jpg", Bitmap.CompressFormat.JPEG, 400, 300);
        editor.getStateHandler().getStateModel(BackgroundRemovalSettings.class).setRemoveBackground(true);
        EditorLauncher.setPreviewSurface(editor, true);
        // the mask arrives after the preview rendered without it: the preview renders the cut-out
        EditorShowState showState = editor.getStateHandler().getStateModel(EditorShowState.class);
        long end = System.currentTimeMillis() + 10000;
        // Same polling as save, but on the show state: it waits up to 10 s for the preview to
        // switch to a transparent background once the mask arrives.
        while (!showState.needsTransparentBackground() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(showState.needsTransparentBackground());
    }

    /**
     * Keeps the bitmaps uploaded to GL textures.
     */
    @Implements(GLUtils.class)
    public static class Uploads {
        /**
         * Copy-on-write, since GL-thread uploads may add while the test iterates. Entries survive
         * across tests until cleared.
         */
        static final List<Bitmap> bitmaps = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // Replacing the upload means only the bitmap is recorded; no texture data is set.
            bitmaps.add(bitmap);
        }
    }

    @Test
    @Config(shadows = Uploads.class)
    public void theExportChainDrawsTheTextLayerAsASprite() throws Exception {
        PhotoEditorActivity editor = open("photo.jpg", Bitmap.CompressFormat.JPEG);
        editor.getStateHandler().getStateModel(UiStateMenu.class).pushToolById("imgly_tool_text");
        // Idles so the text tool's panel and its input view exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.imgly_text_input)).setText("Hello");
        editor.findViewById(R.id.editor_accept).performClick(); // adds the text
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.editor_accept).performClick(); // leaves its options
        shadowOf(Looper.getMainLooper()).idle();
        // Uploads from opening the editor and adding the text are dropped, so only those made by
        // the export are scanned.
        Uploads.bitmaps.clear();
        save(editor);
        // the white text, drawn into its box, is uploaded for the sprite (the photo has no white)
        boolean white = false;
        for (Bitmap bitmap : Uploads.bitmaps) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // A pixel counts when it is not fully transparent and its blue exceeds 200. The
            // photo's blue is 40, so only the white text can pass.
            for (int pixel : pixels) white |= Color.alpha(pixel) > 0 && Color.blue(pixel) > 200;
        }
        assertTrue(white);
    }
}
