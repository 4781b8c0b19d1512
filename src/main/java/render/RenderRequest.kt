package render

import geometry.MultiRect
import geometry.TransformMatrix

/**
 * What an operation is asked to render, for the preview or the export: [transformation] places the
 * image on a stage (the screen for the preview), and the output of [width] x [height] pixels
 * covers the [region] of that stage.
 */
interface RenderRequest {
    val isPreview: Boolean

    /**
     * The part of the stage the output covers, in stage coordinates.
     */
    val region: MultiRect
    val width: Int
    val height: Int

    /**
     * Maps image coordinates to stage coordinates.
     */
    val transformation: TransformMatrix
}
