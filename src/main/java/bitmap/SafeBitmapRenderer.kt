package bitmap

import android.graphics.Bitmap
import segment.mask.SegmentationMaskProcessor

/**
 * Wraps the segmentation processor and ignores it when its classes are missing at runtime.
 */
class SafeBitmapRenderer {
  private var renderer: Any? = null

  /**
   * Stored even without a processor; it is forwarded only when the processor was created.
   */
  var listener: (Bitmap, Boolean) -> Unit = { bitmap: Bitmap, resize: Boolean -> }
    set(value) {
      try {
        (renderer as? SegmentationMaskProcessor)?.onMaskReady = value
      } catch (e: NoClassDefFoundError) {
        // Do nothing
      }
      field = value
    }

  init {
    try {
      renderer = SegmentationMaskProcessor()
    } catch (e: NoClassDefFoundError) {
      // Do nothing
    }
  }

  /**
   * Returns false when the processor could not be created.
   */
  fun render(asyncImage: Boolean, bm: () -> Bitmap) =
    (renderer as? SegmentationMaskProcessor)?.segmentFromBitmap(asyncImage, bm) ?: false

  fun release() {
    try {
      (renderer as? SegmentationMaskProcessor)?.releaseBitmap()
    } catch (e: NoClassDefFoundError) {
      // Do nothing
    }
  }

}
