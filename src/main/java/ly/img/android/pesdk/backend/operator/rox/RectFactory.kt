/*
 * Creates a new GlRect on every call, serving as the SetupInit factory for the watermark shape.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.canvas.GlRect

object RectFactory : () -> ly.img.android.opengl.canvas.GlRect {
  override operator fun invoke(): ly.img.android.opengl.canvas.GlRect = GlRect()
}
