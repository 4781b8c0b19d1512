package ly.img.android.pesdk.backend.layer.base

import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.opengl.canvas.GlFrameBuffer
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.RenderRequest
import app.state.ZoomSetting
import texture.GlTexture

/**
 * A GL layer that receives a texture to be processed.
 */
abstract class GlTextureLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {
    private var canvas: GlCanvas? = null
    private var geometry: ZoomSetting? = null

    @Suppress("unused")
    private var frameBuffer: GlFrameBuffer? = null

    /**
     * When set, [render] reports the current rendering as skipped.
     */
    private var skipped = false

    // Frame buffer and setup inits have to be (re)created.
    private var needsSetup = true

    // [onSetup] has to run (again) before drawing.
    private var needsDraw = true

    /**
     * Creates a new canvas and geometry on every setup. Returning true marks setup as finished, so
     * render stops calling this until the frame buffer is rebound or released.
     */
    override fun onSetup(): Boolean {
        canvas = GlCanvas(GlCanvas.DEFAULT_SHAPE)
        geometry = ZoomSetting()
        return true
    }

    abstract fun canDraw(): Boolean

    /**
     * Creates the frame buffer and runs [onSetup] when needed, then calls [onDraw].
     *
     * @return false if the setup is not finished or the rendering was skipped
     * */
    fun render(requested: RenderRequest, texture: GlTexture?): Boolean {
        // Reset at the start of every call; render returns the negation of this flag.
        skipped = false

        if (needsSetup) {
            // A new frame buffer is made each time setup is needed. Its rebound and release
            // callbacks set both flags again, so the next render repeats the whole setup.
            needsSetup = false
            needsDraw = true

            frameBuffer =
                object : GlFrameBuffer() {
                    override fun onRebound() {
                        super.onRebound()
                        needsSetup = true
                        needsDraw = true
                    }

                    override fun onRelease() {
                        needsSetup = true
                        needsDraw = true
                    }
                }

            // Every SetupInit receives a new value here, before onSetup runs.
            for (setupInit in setupInits) {
                setupInit.initialize()
            }
        }

        if (needsDraw) {
            // While onSetup returns false, needsDraw stays true. Render then returns false and
            // tries the setup again on its next call.
            needsDraw = !onSetup()
        }

        if (needsDraw) return false

        // Draws the incoming texture first when flag 16 is set on the show state.
        if (showState.hasCanvasMode(16) && texture != null) {
            // The non-null assertions depend on canvas and geometry having been set by this
            // class's onSetup.
            canvas!!.enable(geometry!!)
            geometry!!.setUniformImage(texture)

            // Four vertices drawn as a triangle strip cover the quad set up by the canvas.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

            canvas!!.disable()
        }
        onDraw(requested, texture)

        return !skipped
    }

    /**
     * On draw call, put all rendering code to here.
     */
    protected abstract fun onDraw(requested: RenderRequest, texture: GlTexture?)
}
