package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Canvas
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import geometry.Size2
import app.state2.StateHandlerOwner

/**
 * Here you can implement an ImageDecoder which uses Android's draw method to create an Image.
 *
 * This method you could use for example to combine Images, gradients, custom geometry and text.
 */
abstract class CanvasDecoderDrawable
/**
 * If you set the context the stateHandler gets set automatically.
 */
@JvmOverloads constructor(val context: Context? = null) :
    StateHandlerOwner {

  // Left uninitialised when context is null or the lookup fails. Reading stateHandler or assets
  // then throws.
  final override lateinit var stateHandler: StateHandler

  init {
    if (context != null) {
      try {
        stateHandler = StateHandler.fromViewContext(context)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

  }

  protected val assets: AssetConfig by lazy { stateHandler.getStateModel(AssetConfig::class.java) }

  abstract fun calculateSize(): Size2

  /**
   * This gives CanvasDecoder the size of a bitmap which will be created if draw is called.
   */
  val size: Size2 by lazy {
    calculateSize()
  }

  /**
   * The Android Canvas which you can use for this part of the Image.
   *
   * You don't need to reset the transformations of the canvas, like the Matrix.identity()
   */
  abstract fun draw(canvas: Canvas)
}
