package ly.img.android.pesdk.backend.views

import android.graphics.Canvas

/**
 * A layer that draws onto the canvas of the view that shows it.
 */
interface LayerView {
    val isVisible: Boolean

    fun onDraw(canvas: Canvas)
}
