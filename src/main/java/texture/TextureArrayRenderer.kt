package texture

import android.opengl.GLES20
import geometry.MultiRect
import geometry.ObjectPool
import geometry.TransformNode
import ly.img.android.opengl.canvas.h_2
import ly.img.android.opengl.canvas.k_2
import ly.img.android.opengl.canvas.l_2
import app.state.ZoomSetting
import util.MathUtils

/**
 * Holds eight texture layers that are bound together to one sampler array uniform.
 */
class TextureArrayRenderer : h_2() {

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
      Companion.recycle(this)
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
      GlTextureLayer(1, 1).apply {
        setWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
      }
    }
  }

  val textureSource = k_2(l_2.l, true)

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
      textureUnits[i] = textures[i].bind(textureOffset + i)
    }
    // Unused slots repeat the last bound texture unit
    for (i in activeCount until 8) {
      // The clamped count keeps activeCount - 1 at zero or above.
      textureUnits[i] = textureUnits[activeCount - 1]
    }
    // Every one of the eight entries holds a bound unit.
    GLES20.glUniform1iv(location, 8, textureUnits, 0)
  }

  override fun onRelease() {}

  companion object

}
