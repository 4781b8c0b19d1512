// Stand-in for ML Kit's selfie segmentation (com.google.mlkit:segmentation-selfie), which no
// registry serves: a plain mask computed from the bitmap's colours, no model.
package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Tells the foreground of an image from its background, on a thread of its own: the background is
 * the mean colour of the opaque pixels of the image's border; a pixel's confidence of being
 * foreground grows with its colour distance from it, and a transparent pixel is background.
 */
public class Segmenter {
    private static final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SegmenterStandIn");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * The colour distance (0 to 1 per channel, summed) from which a pixel is surely foreground.
     */
    private static final float FULL_DISTANCE = 0.5f;

    /**
     * The side of the model's output.
     */
    private static final int RAW_SIZE = 256;
    private final boolean rawSizeMask;

    Segmenter(SelfieSegmenterOptions options) {
        rawSizeMask = options.isRawSizeMaskEnabled();
    }

    public Task<SegmentationMask> process(InputImage image) {
        final Bitmap bitmap = rawSizeMask
            ? Bitmap.createScaledBitmap(image.getBitmapInternal(), RAW_SIZE, RAW_SIZE, true)
            : image.getBitmapInternal();
        return Tasks.call(executor, () -> segment(bitmap));
    }

    private static SegmentationMask segment(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        float[] background = new float[3];
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width;
            int y = i / width;
            boolean border = x == 0 || y == 0 || x == width - 1 || y == height - 1;
            if (border && Color.alpha(pixels[i]) > 0) {
                background[0] += Color.red(pixels[i]);
                background[1] += Color.green(pixels[i]);
                background[2] += Color.blue(pixels[i]);
                count++;
            }
        }

        ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            float confidence;
            if (Color.alpha(pixel) == 0) {
                confidence = 0f;
            } else if (count == 0) {
                confidence = 1f;
            } else {
                float distance = Math.abs(Color.red(pixel) - background[0] / count)
                    + Math.abs(Color.green(pixel) - background[1] / count)
                    + Math.abs(Color.blue(pixel) - background[2] / count);
                confidence = Math.min(1f, distance / 255f / FULL_DISTANCE);
            }
            buffer.putFloat(confidence);
        }
        buffer.rewind();
        return new SegmentationMask(buffer, width, height);
    }
}
