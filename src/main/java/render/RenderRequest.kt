package render

import geometry.MultiRect
import geometry.TransformMatrix

/**
 * What an operation is asked to render: the [region] of the image (in image pixels) at an output
 * size of [width] x [height] pixels, for the preview or the export.
 */
interface RenderRequest {
    val isPreview: Boolean
    val region: MultiRect
    val width: Int
    val height: Int

    /**
     * Maps image coordinates to the output.
     */
    val transformation: TransformMatrix
}
