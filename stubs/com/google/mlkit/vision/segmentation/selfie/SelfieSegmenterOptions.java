// Stand-in for ML Kit's selfie segmentation (com.google.mlkit:segmentation-selfie), which no
// registry serves: a plain mask computed from the bitmap's colours, no model.
package com.google.mlkit.vision.segmentation.selfie;

/**
 * The options of the segmenter: a raw size mask has the size of the model's output (256 x 256),
 * else the mask has the image's size.
 */
public class SelfieSegmenterOptions {
    public static final int SINGLE_IMAGE_MODE = 2;
    private final boolean rawSizeMask;

    private SelfieSegmenterOptions(boolean rawSizeMask) {
        this.rawSizeMask = rawSizeMask;
    }

    public boolean isRawSizeMaskEnabled() {
        return rawSizeMask;
    }

    public static class Builder {
        private boolean rawSizeMask = false;

        public Builder setDetectorMode(int detectorMode) {
            return this;
        }

        public Builder enableRawSizeMask() {
            rawSizeMask = true;
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions(rawSizeMask);
        }
    }
}
