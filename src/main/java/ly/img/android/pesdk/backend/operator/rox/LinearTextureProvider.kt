/*
 * Each call returns the result of the given companion's LINEAR(), so it can serve as a SetupInit
 * factory.
 */
package ly.img.android.pesdk.backend.operator.rox

class LinearTextureProvider(private val companion: texture.GlImageTexture.Companion) : () -> texture.GlImageTexture {
  override operator fun invoke(): texture.GlImageTexture = companion.LINEAR()
}
