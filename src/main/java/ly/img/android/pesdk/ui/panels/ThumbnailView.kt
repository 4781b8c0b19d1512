/*
 * Draws the preview texture of RoxLoadOperation, when one exists, with a GlRect and a
 * GlProgramShapeDraw program onto a surface cleared to black. While the view is attached, each
 * frame posts the next redraw, so drawing repeats until it detaches. The rect and the program come
 * from the two factory objects below.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.opengl.canvas.GlRect
import app.state.ZoomSetting as GlProgramShapeDraw
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.UiTextureView

/**
 * The thumbnail view renders the current preview texture of [RoxLoadOperation]
 * and requests a redraw while it is attached.
 */
open class ThumbnailView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : UiTextureView(context, attributeSet, defStyleAttr) {
    private val shape by LazySetup(ShapeFactory)

    private val shapeDrawProgram by LazySetup(DrawProgramFactory)

    override fun onDrawFrame() {
        // Clears to opaque black first, so a frame with no preview texture shows only black.
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        RoxLoadOperation.previewTexture?.let {

            shapeDrawProgram.useTextureType(it.textureType)

            shape.run {
                enable(shapeDrawProgram)

                shapeDrawProgram.setUniformImage(it)

                draw()
                disable()
            }
        }
        // Redraw is posted instead of called directly, so it runs after this frame returns.
        if (isAttached) {
            post { requestRedraw() }
        }
    }

    fun skipsColorConversion() = true

    /**
     * shape factory
     */
    private object ShapeFactory : () -> GlRect {
        override fun invoke() = GlRect()
    }

    /**
     * program factory
     */
    private object DrawProgramFactory : () -> GlProgramShapeDraw {
        override fun invoke() = GlProgramShapeDraw()
    }

}
