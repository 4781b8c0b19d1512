/*
 * Creates a new ZoomSetting per call; the watermark operation uses it as its shape draw program.
 */
package ly.img.android.pesdk.backend.operator.rox

object ShapeDrawProgramFactory : () -> app.state.ZoomSetting {
  override operator fun invoke(): app.state.ZoomSetting {
    return app.state.ZoomSetting()
  }
}
