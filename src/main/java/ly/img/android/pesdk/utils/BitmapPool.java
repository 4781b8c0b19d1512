package ly.img.android.pesdk.utils;

import android.graphics.Bitmap;

/**
 * Hands out the bitmaps that views and sources draw into.
 */
public final class BitmapPool {
    private static final BitmapPool INSTANCE = new BitmapPool();

    private BitmapPool() {
    }

    public static BitmapPool getInstance() {
        return INSTANCE;
    }

    /**
     * A new, transparent bitmap; sides below 1 are raised to 1.
     */
    public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), config);
    }
}
