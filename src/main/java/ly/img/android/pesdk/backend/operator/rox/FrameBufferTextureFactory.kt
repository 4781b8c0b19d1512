/*
 * Builds a new frame buffer texture with its filter set to 9729 on every call, for use as a
 * SetupInit factory.
 */
package ly.img.android.pesdk.backend.operator.rox

object FrameBufferTextureFactory : () -> texture.GlFrameBufferTexture {
  override operator fun invoke(): texture.GlFrameBufferTexture {
    val fb = texture.GlFrameBufferTexture()
    fb.setFilter(9729)
    return fb
  }
}
