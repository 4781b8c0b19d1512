package ly.img.android.pesdk.backend.operator.rox

/**
 * Supplies the shape-draw program that draws the watermark rect.
 */
object ShapeDrawProgramFactory : () -> programs.GlProgramShapeDraw {
  override operator fun invoke(): programs.GlProgramShapeDraw {
    return programs.GlProgramShapeDraw()
  }
}
