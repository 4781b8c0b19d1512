package ly.img.android.pesdk.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.MemoryFile;
import android.util.SparseArray;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.lists.MemoryInfo;

import context.DefaultImageResource;
import core.AppContext;

/**
 * Helper class for Bitmap loading
 */
public class BitmapUtils {
    /**
     * A 1x1 ARGB_8888 bitmap made immutable by copy(..., false). It is returned to many callers,
     * so none may recycle it.
     */
    public static final Bitmap placeholder;

    @Deprecated
    public static final Bitmap fallback;

    /**
     * Keyed by resource id. Each file holds raw ARGB_8888 pixels, which loadBitmap copies into a
     * bitmap instead of decoding the resource.
     */
    public static SparseArray<MemoryFile> memoryFiles = new SparseArray<>();

    static {
        Bitmap temp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        placeholder = temp.copy(Bitmap.Config.ARGB_8888, false);
        fallback = placeholder;
    }

    public static boolean isGif(int file) {
        return hasExtension(file, "gif");
    }


    public static boolean isXml(int file) {
        return hasExtension(file, "xml");
    }

    /**
     * True if the resource file path, lower-cased, ends with "." plus any given extension. An
     * unknown id yields false.
     */
    public static boolean hasExtension(int file, String... extensions) {
        try {
            final Resources res = AppContext.getAppResource();
            final TypedValue value = new TypedValue();
            res.getValue(file, value, true);
            String lower = value.string.toString().toLowerCase();
            for (String extension : extensions) {
                if (lower.endsWith("." + extension)) {
                    return true;
                }
            }
         } catch (Resources.NotFoundException ignored) {
            // ignore this error
        }
        return false;
    }

    /**
     * Two passes: bounds first, so a sample size can be picked from free memory, then the pixel
     * decode.
     */
    public static Bitmap loadBitmap(Resources res, int imageResId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;


        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, imageResId, options); // read image size
        calculateSampleSize(options);

        options.inJustDecodeBounds = false;
        // The memory file path uses outWidth/outHeight from the bounds pass, so it is full size
        // and inSampleSize does not apply.
        MemoryFile file = memoryFiles.get(imageResId);
        Bitmap bitmap;
        if (file != null) {
            Stopwatch stopwatch = new Stopwatch();
            stopwatch.start("Load from Memory");
            InputStream stream = null;
            try {
                bitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);

                stream = file.getInputStream();
                byte[] buffer = new byte[4096];
                // Four bytes per pixel. A stream longer than width * height * 4 makes put throw
                // BufferOverflowException.
                ByteBuffer pixelBuffer = ByteBuffer.allocate(options.outWidth * options.outHeight * 4);


                int read;
                while ((read = stream.read(buffer)) != -1) {
                    pixelBuffer.put(buffer, 0, read);
                }
                ((Buffer) pixelBuffer).rewind();
                // The buffer was rewound so the copy starts at position 0. The Buffer cast keeps
                // rewind linked to Buffer on runtimes where ByteBuffer lacks its own override.
                bitmap.copyPixelsFromBuffer(pixelBuffer);
                return bitmap;
            } catch (IOException ignored) {
            } finally {
                stopwatch.stop();
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // Reached when there is no memory file or reading it threw IOException.
        return BitmapFactory.decodeResource(res, imageResId, options);
    }


    /**
     * Get the size of a bitmap resource
     *
     * @param resources  a resources
     * @param imageResId the resource to read
     * @return a integer array with width and height
     */
    public static int[] getBitmapSize(Resources resources, int imageResId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, imageResId, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Get the size of a bitmap steam
     *
     * @param inputStream a stream
     * @return a integer array with width and height
     */
    public static int[] getStreamBitmapSize(InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        return new int[]{options.outWidth, options.outHeight};
    }


    /**
     * Converts a given drawable object to a bitmap
     *
     * @param resources  a resources
     * @param imageResId the resource to read
     * @return The bitmap, that was read from the drawable resource
     */
    public static Bitmap drawableToBitmap(Resources resources, int imageResId) {
        Drawable drawable = resources.getDrawable(imageResId);
        if (drawable == null) {
            return BitmapUtils.placeholder;
        }

        // A drawable without an intrinsic size (-1) gets a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds always cover the whole bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }


    /**
     * Returns the free memory as reported by {@link MemoryInfo}.
     *
     * @return the available free memory
     */
    private static long getFreeMemory() {
        return MemoryInfo.getAvailable();
    }


    /**
     * Measures the size of a stream
     *
     * @param stream the InputStream to measure
     * @return the size of the stream
     */
    public static int readStreamSize(InputStream stream) {
        return StreamSizer.getSize(stream);
    }

    /**
     * Reads the file name of a resource
     *
     * @param resourceId the resource ID
     * @return the file name of the resource
     */
    public static String getResourceName(int resourceId) {
        try {
            final Resources res = AppContext.getAppResource();
            final TypedValue value = new TypedValue();
            res.getValue(resourceId, value, true);

            final String fileName = value.coerceToString().toString();
            // "res/drawable/a.png" gives "a.png". With no "/", lastIndexOf returns -1 and the
            // whole string is kept.
            final int sepPos = fileName.lastIndexOf("/");
            return fileName.substring(sepPos + 1);
        } catch (Resources.NotFoundException e) {
            // ignore this error
            return null;
        }
    }


    /**
     * Calculate the sample size for a bitmap,
     * depending on the available free memory and the bitmap size
     *
     * @param options options of the BitmapFactory to read the bitmaps source
     */
    private static void calculateSampleSize(BitmapFactory.Options options) {
        // calculate sample size
        if (options.inSampleSize < 1) {
            // Values below 1 are raised to 1, meaning no subsampling.
            options.inSampleSize = 1;
        }

// data usage = width * height * 32bit
        if (getFreeMemory() < (options.outWidth * options.outHeight * 4)
            / (options.inSampleSize * options.inSampleSize) * 1.5F) {
            // force Garbage collector to clean memory
            System.gc();
            // Collection is requested when free memory is below 1.5x the estimated decoded size.
            System.gc();
        }

        // Raise the sample size until free memory is at least twice the estimate. For 2000x1000:
        // 8,000,000 bytes, so 16,000,000 are needed at 1 and 4,000,000 at 2. The decoder rounds
        // the final value down to a power of two.
        while (getFreeMemory() < (options.outWidth * options.outHeight * 4)
            / (options.inSampleSize * options.inSampleSize) * 2.0F) {
            ++options.inSampleSize;
        }
    }

    /**
     * Returns either a custom placholder bitmap or the default one.
     *
     * @return Placeholder bitmap
     */
    public static Bitmap getPlaceholderBitmap() {
        // A failed decode returns a fresh copy, so the caller never holds the shared placeholder.
        Bitmap bitmap = BitmapFactory.decodeResource(AppContext.getAppResource(), DefaultImageResource.placeholder);
        return bitmap != null ? bitmap : BitmapUtils.placeholder.copy(Bitmap.Config.ARGB_8888, false);
    }
}
