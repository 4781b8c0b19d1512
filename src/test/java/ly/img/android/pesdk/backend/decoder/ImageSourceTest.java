/*
 * Checks ImageSource on files written into a temporary folder: the reported size, the detected
 * format, a bitmap fitted to a box, and what a missing file yields. Native graphics mode makes the
 * written files real PNG and JPEG data.
 */
package ly.img.android.pesdk.backend.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import geometry.Size2;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a bitmap of the given size, never filled, in the given format, and returns the file's
     * Uri.
     */
    private Uri write(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void readsSizeAndFormatOfPngAndJpeg() throws Exception {
        ImageSource png = ImageSource.create(write("a.png", 30, 20, Bitmap.CompressFormat.PNG));
        assertEquals(new Size2(30, 20), png.getSize());
        assertEquals(ImageFileFormat.PNG, png.getImageFormat());
        // Fitting 30 by 20 into a 15 by 15 box keeps the 3:2 shape: the scale is 0.5, which gives
        // 15 by 10.
        Bitmap fitted = png.getBitmap(15, 15, true);
        assertEquals(15, fitted.getWidth());
        assertEquals(10, fitted.getHeight());

        ImageSource jpeg = ImageSource.create(write("b.jpg", 40, 10, Bitmap.CompressFormat.JPEG));
        assertEquals(new Size2(40, 10), jpeg.getSize());
        assertEquals(ImageFileFormat.JPEG, jpeg.getImageFormat());
    }

    @Test
    public void missingFileIsNoImage() {
        // The file is never created, so the source is expected to report no support, a zero size
        // and a null bitmap.
        ImageSource missing = ImageSource.create(Uri.fromFile(new File(folder.getRoot(), "gone.png")));
        assertFalse(missing.isSupportedImage());
        assertEquals(Size2.ZERO, missing.getSize());
        assertNull(missing.getBitmap(10, 10, false));
    }
}
