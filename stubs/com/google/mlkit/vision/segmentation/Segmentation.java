// Stand-in for ML Kit's selfie segmentation (com.google.mlkit:segmentation-selfie), which no
// registry serves: a plain mask computed from the bitmap's colours, no model.
package com.google.mlkit.vision.segmentation;

import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

/**
 * Gives the segmenter.
 */
public final class Segmentation {
    private Segmentation() {
    }

    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter(options);
    }
}
