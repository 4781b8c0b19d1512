package texture

import android.opengl.GLES20
import geometry.MultiRect
import geometry.ObjectPool
import geometry.TransformNode
import ly.img.android.opengl.canvas.GlFrameBuffer
import ly.img.android.opengl.canvas.GlRect
import app.state.ZoomSetting
import ly.img.android.pesdk.utils.MathUtils

/**
 * Holds eight texture layers that are bound together to one sampler array uniform.
 */
class TextureArrayRenderer : GlFrameBuffer() {

  val pool = ZoomSetting()

  data class StepInfo(
    var region: MultiRect = MultiRect.obtainEmpty(),
    var xRes: Int = 0,
    var yRes: Int = 0,
    var offsetTop: Int = 0,
    var offsetLeft: Int = 0,
    var offsetRight: Int = 0,
    var offsetBottom: Int = 0,
    var relativeOffsetTop: Float = 0f,
    var relativeOffsetLeft: Float = 0f,
    var relativeOffsetRight: Float = 0f,
    var relativeOffsetBottom: Float = 0f,
    var sourceSample: Float = 1f
  ) : TransformNode {

    companion object : ObjectPool<StepInfo>(16, { StepInfo() })

    override var recycler: TransformNode? = null

    override fun recycle() {
      Companion.release(this)
    }

    // Clears the region, offsets and sample factor before reuse; xRes and yRes keep their values.
    override fun onRecycled() {
      region.reset()
      offsetTop = 0
      offsetLeft = 0
      offsetRight = 0
      offsetBottom = 0
      relativeOffsetTop = 0f
      relativeOffsetLeft = 0f
      relativeOffsetRight = 0f
      relativeOffsetBottom = 0f
      sourceSample = 1f
    }

  }

  enum class Mode {
    NATIVE_MIP_MAP,
    TEXTURE_ARRAY,
    TEXTURE_CHOICE
  }

  /**
   * Reads as at least 1 even when set to 0 or a negative value, so the first layer is always
   * bound. Values above 8 overrun the eight layers.
   */
  var activeCount = 0
    get() = MathUtils.atLeast(field, 1)

  val textures = run {
    List(8) {
      GlFrameBufferTexture().apply {
        setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
      }
    }
  }

  val textureSource = GlRect()

  val slotTextureIds = IntArray(32)
  private val textureUnits = IntArray(8)

  var textureIndex = 0

  var stepIndex = 0

  var layerIndex = 0

  var levelIndex = 0

  var scaleX = 1f
  var scaleY = 1f

  fun bindTextures(location: Int, textureOffset: Int) {
    for (i in 0 until activeCount) {
      GLES20.glActiveTexture(textureOffset + i)
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i].textureId)
      textureUnits[i] = textureOffset + i - GLES20.GL_TEXTURE0
    }
    // Unused slots repeat the last bound texture unit
    for (i in activeCount until 8) {
      // The clamped count keeps activeCount - 1 at zero or above.
      textureUnits[i] = textureUnits[activeCount - 1]
    }
    // Every one of the eight entries holds a bound unit.
    GLES20.glUniform1iv(location, 8, textureUnits, 0)
  }

  /**
   * The count of layers in use, at most the eight there are.
   */
  val clampedActiveCount: Int
    get() = activeCount.coerceAtMost(textures.size)

  /**
   * Draws [source] into the first layer at [width] x [height] pixels, and each further layer in
   * use at half the size of the one before, drawn from it.
   */
  fun render(source: GlTexture, width: Int, height: Int) {
    for (level in 0 until clampedActiveCount) {
      val texture = textures[level]
      val input = if (level == 0) source else textures[level - 1]
      texture.setSize(width shr level, height shr level)
      texture.bind(true, 0)
      pool.useTextureType(input.textureType)
      textureSource.enable(pool)
      pool.setUniformImage(input)
      textureSource.draw()
      textureSource.disable()
      texture.unbind()
    }
  }

  /**
   * Writes the rect of each layer in use (0, 0, width, height) into [slotTextureIds], four ints
   * a layer.
   */
  fun update() {
    for (level in 0 until clampedActiveCount) {
      slotTextureIds[level * 4] = 0
      slotTextureIds[level * 4 + 1] = 0
      slotTextureIds[level * 4 + 2] = textures[level].width
      slotTextureIds[level * 4 + 3] = textures[level].height
    }
  }

  override fun onRelease() {}

  companion object

}
