/*
 * Text view that replaces normal text rendering with one filled path built from its text, state
 * colour and typeface. It fixes the layer type at construction: software below API 28 and hardware
 * from 28 on. setLayerType is final so subclasses cannot change how it is applied.
 */
package ly.img.android.pesdk.ui.model

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import geometry.MultiRect

open class FontStyleTextView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

  val drawPaint: TextPaint = TextPaint()
  val drawPath: Path = Path()
  val drawBounds: MultiRect = MultiRect.obtainPermanent()

  init {
    includeFontPadding = false
    super.setLayerType(if (Build.VERSION.SDK_INT < 28) View.LAYER_TYPE_SOFTWARE else View.LAYER_TYPE_HARDWARE, null)
    drawPaint.style = Paint.Style.FILL
  }

  override fun draw(canvas: Canvas) {
    // Draws the text path at ten times the font size, scales it back down and centres it in the view.
    drawPaint.color = textColors.getColorForState(drawableState, textColors.defaultColor)
    drawPaint.typeface = typeface

    val drawingFontSize = textSize * 10
    drawPaint.textSize = drawingFontSize

    val text = text.toString()
    drawPaint.getTextPath(text, 0, text.length, 0f, 0f, drawPath)
    drawPath.computeBounds(drawBounds, false)

    canvas.scale(0.1f, 0.1f, width / 2f, height / 2f)
    // The translate runs in the scaled space, so the bounds measured at ten times size are
    // centred. For example, with width 100, path left 5 and path width 60, the shift is -5 + (100
    // - 60) / 2 = 15.
    canvas.translate((-drawBounds.left) + ((width - drawBounds.width()) / 2), (-drawBounds.top) + ((height - drawBounds.height()) / 2))
    canvas.drawPath(drawPath, drawPaint)
  }

  final override fun setLayerType(layerType: Int, paint: Paint?) {
    super.setLayerType(layerType, paint)
  }
}
