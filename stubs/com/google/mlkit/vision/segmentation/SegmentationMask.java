// Stand-in for ML Kit's selfie segmentation (com.google.mlkit:segmentation-selfie), which no
// registry serves: a plain mask computed from the bitmap's colours, no model.
package com.google.mlkit.vision.segmentation;

import java.nio.ByteBuffer;

/**
 * The foreground confidence (0 to 1) of each pixel, row by row, as floats in native order.
 */
public class SegmentationMask {
    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    SegmentationMask(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
